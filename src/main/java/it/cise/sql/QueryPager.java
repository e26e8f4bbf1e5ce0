/*
 * Runs an SQL query on a pooled connection and copies each row into a Row of strings, so iteration
 * walks an in-memory list after the connection is given back. Each call to set replaces the
 * earlier rows.
 */
package it.cise.sql;

import it.cise.db.jdbc.DBConnectPool;
import it.cise.structures.preview.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a query
 */
public class QueryPager implements Iterable<Row> {

	private final DBConnectPool pool;
	private List<Row> rows = new ArrayList<Row>();

	public QueryPager(DBConnectPool pool) {
		this.pool = pool;
	}

	/**
	 * Run a query, whose rows are then iterated
	 * 
	 * @param sql
	 *            the query
	 */
	public void set(String sql) throws SQLException {
		Connection connection = pool.getConnection();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			int columns = rs.getMetaData().getColumnCount();
			// Reset only after the query has run, so a query that fails to execute keeps the
			// earlier rows.
			rows = new ArrayList<Row>();
			while (rs.next()) {
				String[] fields = new String[columns];
				for (int i = 0; i < columns; i++)
					fields[i] = rs.getString(i + 1);
				rows.add(new Row(fields));
			}
		} finally {
			pool.release(connection);
		}
	}

	public Iterator<Row> iterator() {
		return rows.iterator();
	}
}
