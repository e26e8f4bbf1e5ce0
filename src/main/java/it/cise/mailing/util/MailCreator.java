/*
 * Builds a MailPending with a fixed HTML content type, sender and page tag, and counters set to
 * zero; main builds a sample with one attachment and submits it.
 */
package it.cise.mailing.util;

import it.cise.mailing.MailPending;

import java.util.Date;

public class MailCreator {
	
	public static MailPending createConfOrdMail(String to, String body, String attach, String subject){
		MailPending mail = new MailPending();
		// One Date object feeds both fields, so the send-from and insertion times are exactly
		// equal.
		Date d = new Date();
		mail.spedire_dal = d;
		mail.data_ins = d;
		mail.mailing = 0L;
		mail.estratta = 0L;
		mail.contenttype = "text/html; charset=utf-8";
		mail.page_ins = "PROVA";
		mail.i_from = "Mario Rossi <mrossi@mailer.example>";
		mail.subject = subject;
		mail.i_to = to;
		mail.body = body;
		mail.attach = attach;
		return mail;
	}
	
	public static void main(String[] args){
		MailPending test = MailCreator.createConfOrdMail("webmaster@mailer.example", "Corpo della mail di test", "[file.txt;/var/tomcat7/NOTICE]", "Mail di test: subject"); 
		test.submit();
	}

}
