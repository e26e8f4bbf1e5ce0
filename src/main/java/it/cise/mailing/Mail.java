/*
 * Holds the columns common to the pending and sent mail tables; each subclass passes its own table
 * name to the record base class and reads or copies these public fields directly.
 */
package it.cise.mailing;

import it.cise.db.CounterRecord;

import java.util.Date;

/**
 * Abstract Mail
 * 
 */
public abstract class Mail extends CounterRecord {
	public Long id_mail;
	public Long mailing;
	public String i_from;
	public String i_replyto;
	public String i_to;
	public String i_cc;
	public String i_bcc;
	public String i_ric_ritorno;
	public String contenttype;
	public String subject;
	public String body;
	public String attach;
	public Date data_ins;
	public String page_ins;
	public Date spedire_dal;
	public Date data_polling;

	protected Mail(String nomeTabella) {
		super(nomeTabella);
	}

}
