package it.cise.db.user;

import java.util.Properties;

/**
 * The user postgres, as JDBC connection properties; its password comes from the setting CISE_DB_PASSWORD, by default
 * none
 */
public class Postgres extends Properties {

	public Postgres() {
		setProperty("user", "postgres");
		// An unset CISE_DB_PASSWORD gives an empty password, not an absent property.
		setProperty("password", System.getenv().getOrDefault("CISE_DB_PASSWORD", ""));
	}
}
