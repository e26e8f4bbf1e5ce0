package it.cise.db;

import it.cise.db.dbms.DWSimet;

/**
 * A database of a server
 */
public abstract class Database {

	private final String url;

	/**
	 * @param dbms
	 *            the server holding the database
	 * @param name
	 *            of the database
	 */
	protected Database(DWSimet dbms, String name) {
		// Resolved once here; DBConnectPool builds subclasses through their no-argument
		// constructor.
		this.url = dbms.url(name);
	}

	/**
	 * @return the JDBC url of the database
	 */
	public String getUrl() {
		return url;
	}
}
