package it.cise.mailing;

import cise.utils.Logger;
import cise.utils.StringUtils;

import it.cise.db.Record;
import it.cise.db.jdbc.DBConnectPool;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

/**
 * Class runner for creating the mail file of every pending mail
 */
public class MailAnalyzer {

	public static String MAIL_BOUNDARY = "0102030405067890001115";
	public static String TMP_MAILFILE_PATH = "/var/cise-mailing/";
	public static String TMP_MAILFILE_NAME = "_mail";
	public static String TMP_MAILFILE_EXT = ".eml";

	public static void main(String[] args) {
		int status = 0;
		DBConnectPool pool = MailingSys.getSystem().getPool();
		try {
			// estratta=0 selects only mails not yet locked or failed. spedire_dal<=now() holds
			// back mails scheduled for later.
			String query = new StringBuilder("select * from ")
					.append(MailPending.NAME_TABLE)
					.append(" where spedire_dal<=now() and mailing=0 and estratta=0")
					.toString();

			Logger.write(query);

			List<MailPending> mailToSend = Record.loadEntitiesFromQuery(query, pool, MailPending.class);

			// Create the temporary directory dedicated to mail files
			File mailDirectory = new File(TMP_MAILFILE_PATH);
			// mkdir creates only the last directory, so this needs the parent of TMP_MAILFILE_PATH
			// to exist already.
			if (mailDirectory.exists() == false)
				mailDirectory.mkdir();

			// Now for every mail, we write the mail file
			for (MailPending mp : mailToSend) {
				PrintStream writerFile = null;
				File mailFile = null;
				// A failure on one mail is caught inside the loop, so the remaining mails are
				// still processed.
				try {

					// Flagged as processed (but not sent)
					mp.lock();

					// The name of the mailfile to be written
					String nameFile = new StringBuilder(TMP_MAILFILE_NAME).append("_")
							.append(StringUtils.lpad(String.valueOf(mp.id_mail), "0", 7))
							.append(TMP_MAILFILE_EXT).toString();

					mailFile = new File(new StringBuilder(TMP_MAILFILE_PATH)
							.append(nameFile).toString());
					mailFile.createNewFile();
					Logger.write(new StringBuilder("File generato : ").append(mailFile.getName()).toString());

					writerFile = new PrintStream(mailFile);

					// With Null mandatory fields error
					if ((mp.i_to == null && mp.i_bcc == null && mp.i_cc == null) || mp.i_from == null
							|| mp.subject == null || mp.body == null) {
						mp.error();
						// Nothing to send: no mail file is left behind
						writerFile.close();
						mailFile.delete();
						continue;
					} else {
						List<Attachment> attachFiles = mp.attachments();
						if (mp.i_to != null)
							// TO ADDRESSES
							writeIndirizziEmail(writerFile, "TO", mp.i_to);

						if (mp.i_bcc != null)
							// BCC ADDRESSES
							writeIndirizziEmail(writerFile, "BCC", mp.i_bcc);

						if (mp.i_cc != null)
							// CC ADDRESSES
							writeIndirizziEmail(writerFile, "CC", mp.i_cc);

						if (mp.i_ric_ritorno != null)
							writerFile.println(new StringBuilder("Return-Receipt-To: ").append(mp.i_ric_ritorno).toString());

						writerFile.println(new StringBuilder("From: ").append(mp.i_from).toString());
						if (mp.i_replyto != null)
							writerFile.println(new StringBuilder("Reply-To: ").append(mp.i_replyto).toString());
						writerFile.println("MIME-Version: 1.0");
						writerFile.println(new StringBuilder("Subject: ").append(mp.subject).toString());

						// LETS CHECK IF YOU HAVE ATTACHMENTS
						if (attachFiles.size() > 0) {
							// The boundary is fixed, so it must not appear in a body or in encoded
							// attachment text.
							writerFile.println(new StringBuilder("Content-Type: multipart/mixed; boundary=\"")
									.append(MAIL_BOUNDARY).append("\"").toString());
							writerFile.println("");
							// WRITE BOUNDARY
							writerFile.println(new StringBuilder("--")
									.append(MAIL_BOUNDARY).toString());
							writerFile.println(new StringBuilder("Content-Type: ")
									.append(mp.contenttype != null ? mp.contenttype : "text/html; charset=iso-8859-1 ")
									.toString());
							writerFile.println("");
							writerFile.println(mp.body);
							// WE CYCLE WRITING THE ATTACHMENTS ANY
							for (Attachment a : attachFiles) {
								writerFile.println("");
								writerFile.println(new StringBuilder("--").append(MAIL_BOUNDARY).toString());
								writerFile.println(new StringBuilder("Content-Type: ")
										.append(a.contentType()).append("; name=\"")
										.append(a.getNome()).append("\"").toString());
								writerFile.println("Content-Transfer-Encoding: base64");
								writerFile.println(new StringBuilder("Content-Disposition: attachment;filename=\"")
										.append(a.getNome()).append("\"").toString());
								writerFile.println("");
								writerFile.println(a.toBase64());
							}
							writerFile.println("");
							// The closing delimiter "--boundary--" ends the multipart body, and no
							// line break follows it.
							writerFile.print(new StringBuilder("--").append(MAIL_BOUNDARY)
									.append("--").toString());

						} else {
							// MAIL WITHOUT ATTACHMENT (with or without "contenttype")
							writerFile.println(new StringBuilder("Content-Type: ")
									.append(mp.contenttype != null ? mp.contenttype : "text/html; charset=utf-8 ")
									.toString());
							writerFile.println("");
							writerFile.println(mp.body);
						}
					}

					writerFile.close();

					// Mail processed and moved to the sent ones
					mp.send();
				} catch (Exception e) {
					// The mail is flagged as error and its mail file, if any, removed
					e.printStackTrace();
					// This gives exit status 1 if any mail failed, even when the others succeeded.
					status = 1;
					if (writerFile != null)
						writerFile.close();
					if (mailFile != null)
						mailFile.delete();
					mp.error();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			status = 1;
		}

		System.exit(status);

	}

	/**
	 * "a@x, b@y" gives "TO: a@x," and then " b@y". The leading space makes the second line a
	 * continuation of the same header.
	 */
	private static void writeIndirizziEmail(PrintStream writer, String tipo, String emails) {
		String[] indEmail = emails.split(",");

		for (int i = 0; i < indEmail.length; i++) {
			// Only for the first we insert the type (TO, CC, BCC...)
			writer.println(new StringBuilder(i == 0 ? tipo + ": " : " ")
					.append(indEmail[i].trim()).append(i == indEmail.length - 1 ? "" : ",").toString());
		}
	}
}
