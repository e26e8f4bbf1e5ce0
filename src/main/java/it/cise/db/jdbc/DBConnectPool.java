package it.cise.db.jdbc;

import it.cise.db.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

/**
 * Pool of JDBC connections to a database as a user, both created from their class names
 */
public class DBConnectPool {

	private final String url;
	private final Properties user;
	private final int initial;
	private final int max;
	private final int increment;
	private final Deque<Connection> idle = new ArrayDeque<Connection>();
	/**
	 * Connections created so far; it never decreases, as no connection is closed here.
	 */
	private int open;

	/**
	 * Create a new pool; no connection is opened until one is asked for
	 * 
	 * @param databaseClass
	 *            class name of the {@link Database}
	 * @param userClass
	 *            class name of the user, as connection properties
	 * @param initial
	 *            connections opened at the first request
	 * @param max
	 *            connections open at most
	 * @param increment
	 *            connections opened when none is idle
	 */
	public DBConnectPool(String databaseClass, String userClass, int initial, int max, int increment) {
		try {
			// Both classes need an accessible no-argument constructor; any reflective failure
			// becomes IllegalArgumentException.
			this.url = ((Database) Class.forName(databaseClass).getDeclaredConstructor().newInstance()).getUrl();
			this.user = (Properties) Class.forName(userClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		this.initial = initial;
		this.max = max;
		this.increment = increment;
	}

	/**
	 * Hand out an idle connection, waiting for one when max are in use
	 * 
	 * @return the connection, to give back with {@link #release(Connection)}
	 */
	public synchronized Connection getConnection() throws SQLException {
		// Only when nothing is idle. With initial 5, max 10, increment 2: the first call opens 5,
		// later calls 2 at a time up to 10, then 0, and callers wait. If a connect fails, those
		// already opened stay idle and counted.
		for (int n = idle.isEmpty() ? Math.min(open == 0 ? initial : increment, max - open) : 0; n > 0; n--) {
			idle.push(DriverManager.getConnection(url, user));
			open++;
		}
		while (idle.isEmpty()) {
			try {
				// Waiting releases the monitor so release can run; the loop rechecks because
				// another caller may take the connection first.
				wait();
			} catch (InterruptedException e) {
				throw new SQLException(e);
			}
		}
		return idle.pop();
	}

	/**
	 * Take back a connection after use
	 */
	public synchronized void release(Connection connection) {
		// Pushed on top, so the most recently returned connection is handed out next.
		idle.push(connection);
		notifyAll();
	}
}
