package it.cise.mailing;

import cise.utils.StringUtils;

import it.cise.sql.QueryPager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mail still to be processed
 */
public class MailPending extends Mail {
	/**
	 * estratta values are 0 for pending (selected by MailAnalyzer), 1 for locked by lock() and 2
	 * for error().
	 */
	public static String NAME_TABLE = "mail.pending";
	public static String SEPARATOR_ATTACH = ",";
	public static String SEPARATOR_FIELD = ";";

	public Long estratta;

	/**
	 * Create a new Mail Pending
	 */
	public MailPending() {
		super(NAME_TABLE);
		initialize(MailingSys.getSystem().getPool());
	}

	private static final Long nextId_mail() {
		Long id = null;
		QueryPager pager = new QueryPager(MailingSys.getSystem().getPool());
		try {
			// This reads the next value of the mail.id_mail sequence. On SQLException the id
			// returned is null.
			pager.set("select nextval('mail.id_mail');");

			id = new Long(pager.iterator().next().getField(0));

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Set the Mail pending to the status locked
	 */
	public void lock() {
		this.data_polling = new Date();
		this.estratta = new Long(1);
		update();
	}

	/**
	 * Set the Mail pending to the status error
	 */
	public void error() {
		this.estratta = new Long(2);
		update();
	}

	/**
	 * Submit the Mail Pending to be sent
	 * 
	 * @return true if saved successfully
	 */
	public boolean submit() {
		this.id_mail = nextId_mail();
		this.data_ins = new Date();
		// Without a date the mail is due at once and is picked by the next MailAnalyzer run.
		if (this.spedire_dal == null) {
			this.spedire_dal = new Date();
		}
		try {
			return super.insert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Send the mail Pending
	 */
	public void send() {
		// Add the mail to the sent ones
		new MailSent(this);
		// The sent copy is inserted first, so the pending row is removed only after the MailSent
		// insert was attempted.
		this.delete();
	}

	/**
	 * Return the list of attachments
	 * 
	 * @return List of attach of the current mail
	 */
	public List<Attachment> attachments() {
		List<Attachment> attachList = new ArrayList<Attachment>();

		// attach holds entries separated by ",", each being name;path with one wrapping character
		// on each side. "(a.pdf;/tmp/a.pdf)" gives name "a.pdf" and path "/tmp/a.pdf".
		if (this.attach != null && !this.attach.equals("")) {
			String[] files = StringUtils.arrayFromString(this.attach, SEPARATOR_ATTACH);

			for (String file : files) {
				// This strips the first and last character whatever they are, so every entry must
				// be wrapped.
				String fileDescr = file.trim().substring(1, file.trim().length() - 1);
				String[] fileField = StringUtils.arrayFromString(fileDescr, SEPARATOR_FIELD);
				Attachment attachFile = new Attachment(fileField[0], fileField[1]);
				attachList.add(attachFile);
			}
		}

		return attachList;

	}
}
