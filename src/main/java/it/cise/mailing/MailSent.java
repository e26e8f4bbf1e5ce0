/*
 * Records a processed mail in the sent table by copying every column from a pending mail, adding
 * the sending time and inserting at once, so constructing one is what saves it.
 */
package it.cise.mailing;

import java.util.Date;

/**
 * A Mail successfully sent
 */
public class MailSent extends Mail {

	/** table name */
	public static String NAME_TABLE = "mail.sent";
	/** Sending date */
	public Date data_sped;

	MailSent(MailPending mp) {
		super(NAME_TABLE);

		// Reuses the pending mail's pool, so both records go to the same database.
		initialize(mp.getPool());

		this.id_mail = mp.id_mail;
		this.mailing = mp.mailing;
		this.i_from = mp.i_from;
		this.i_replyto = mp.i_replyto;
		this.i_to = mp.i_to;
		this.i_cc = mp.i_cc;
		this.i_bcc = mp.i_bcc;
		this.i_ric_ritorno = mp.i_ric_ritorno;
		this.contenttype = mp.contenttype;
		this.subject = mp.subject;
		this.body = mp.body;
		this.attach = mp.attach;
		this.data_ins = mp.data_ins;
		this.page_ins = mp.page_ins;
		this.spedire_dal = mp.spedire_dal;
		this.data_polling = mp.data_polling;
		this.data_sped = new Date();

		insert();
	}

}
