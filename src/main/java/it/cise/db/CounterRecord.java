package it.cise.db;

/**
 * A record whose key is drawn from a counter (a sequence)
 */
public abstract class CounterRecord extends Record {

	/**
	 * Adds nothing to Record; table, pool and the SQL are all handled there.
	 */
	protected CounterRecord(String table) {
		super(table);
	}
}
