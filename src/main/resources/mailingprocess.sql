-- Schema of the database mailingprocess: psql -d mailingprocess -f mailingprocess.sql
CREATE SCHEMA mail;

CREATE SEQUENCE mail.id_mail;

CREATE TABLE mail.pending (
	id_mail bigint PRIMARY KEY,
	mailing bigint,
	i_from text,
	i_replyto text,
	i_to text,
	i_cc text,
	i_bcc text,
	i_ric_ritorno text,
	contenttype text,
	subject text,
	body text,
	attach text,
	data_ins timestamp,
	page_ins text,
	spedire_dal timestamp,
	data_polling timestamp,
	estratta bigint
);

-- the same columns as mail.pending, with data_sped in place of estratta
CREATE TABLE mail.sent (LIKE mail.pending INCLUDING INDEXES);
ALTER TABLE mail.sent DROP COLUMN estratta, ADD COLUMN data_sped timestamp;

CREATE TABLE mail.pending_mail_request (
	mail_token text PRIMARY KEY,
	tipo_conferma bigint,
	id_utente bigint,
	ricevuta_conferma boolean,
	data_inserimento timestamp,
	data_conferma timestamp
);
