package it.cise.db.database;

import it.cise.db.Database;
import it.cise.db.dbms.DWSimet;

/**
 * Database naming process for mailing process
 */
public class MailingProcess extends Database {

	/**
	 * Renaming or moving this class breaks MailingSys, which names it by string when it builds its
	 * pool.
	 */
	private static final String DB_NAME = "mailingprocess";

	/**
	 * Create a new database
	 */
	public MailingProcess() {
		super(new DWSimet(), DB_NAME);
	}
}
