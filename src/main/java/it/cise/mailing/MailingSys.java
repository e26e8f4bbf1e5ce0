/*
 * Singleton giving every mail record one shared connection pool for the mailing database, built
 * once when the class loads.
 */
package it.cise.mailing;

import it.cise.db.jdbc.DBConnectPool;

/**
 * Mailing system
 * 
 */
public class MailingSys {

	public static final MailingSys MAIL_SYSTEM = new MailingSys();

	private static final DBConnectPool POOL = new DBConnectPool(
			"it.cise.db.database.MailingProcess", "it.cise.db.user.Postgres", 5,
			50, 1);

	private MailingSys() {
	}

	public DBConnectPool getPool() {
		return POOL;
	}

	public static MailingSys getSystem() {
		return MAIL_SYSTEM;
	}
}
