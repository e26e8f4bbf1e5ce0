package it.cise.db.dbms;

/**
 * The PostgreSQL server holding the databases; its host (host or host:port) comes from the setting CISE_DB_HOST,
 * by default this machine
 */
public class DWSimet {

	private final String host = System.getenv().getOrDefault("CISE_DB_HOST", "localhost");

	/**
	 * @param database
	 *            name of a database of this server
	 * @return the JDBC url of the database
	 */
	public String url(String database) {
		return new StringBuilder("jdbc:postgresql://").append(host).append("/").append(database).toString();
	}
}
