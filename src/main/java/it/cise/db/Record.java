package it.cise.db;

import it.cise.db.jdbc.DBConnectPool;
import it.cise.sql.QueryPager;
import it.cise.structures.preview.Row;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A row of a table (with its schema, as mail.pending): its columns are the public instance fields of the class, by the
 * same name. The row to update or delete is found by the table's primary key. Database errors are thrown as
 * {@link IllegalStateException}.
 */
public abstract class Record {

	private final String table;
	private DBConnectPool pool;

	protected Record(String table) {
		this.table = table;
	}

	protected Record(String table, DBConnectPool pool) {
		this(table);
		initialize(pool);
	}

	/**
	 * Set the pool of connections to the database of the table
	 */
	public void initialize(DBConnectPool pool) {
		this.pool = pool;
	}

	public DBConnectPool getPool() {
		return pool;
	}

	/**
	 * Insert the record as a new row
	 * 
	 * @return true if the row was inserted
	 */
	public boolean insert() {
		// Every public field is written, nulls included, so column defaults never apply; fields
		// a,b give "insert into t (a,b) values (?,?)". Names and values come from the same list,
		// so their order matches.
		List<Field> columns = columns();
		return execute(new StringBuilder("insert into ").append(table).append(" (")
				.append(columns.stream().map(Field::getName).collect(Collectors.joining(",")))
				.append(") values (").append(String.join(",", Collections.nCopies(columns.size(), "?")))
				.append(")").toString(), columns) == 1;
	}

	/**
	 * Write the fields on the row of the record
	 */
	public void update() {
		List<Field> columns = columns();
		List<Field> keys = keys();
		// Columns first, then keys, matching the ? marks of the set part followed by the where
		// part. Key fields are also rewritten with their own values.
		List<Field> params = new ArrayList<Field>(columns);
		params.addAll(keys);
		// An update matching no row is not reported.
		execute(new StringBuilder("update ").append(table).append(" set ").append(assign(columns, ","))
				.append(" where ").append(assign(keys, " and ")).toString(), params);
	}

	/**
	 * Delete the row of the record
	 */
	public void delete() {
		// A table without a primary key leaves "where" with nothing after it, so the statement
		// fails with IllegalStateException.
		List<Field> keys = keys();
		execute(new StringBuilder("delete from ").append(table).append(" where ").append(assign(keys, " and "))
				.toString(), keys);
	}

	/**
	 * Fill the fields from the row matching the fields already set; with no such row they stay as they are
	 */
	public void load() {
		List<Field> set = columns();
		// Primitive fields are never null, so they always count as criteria, a long 0 included.
		// With every field null the where part is empty and the query fails.
		set.removeIf(f -> value(f) == null);
		List<? extends Record> rows = loadEntitiesFromQuery(new StringBuilder("select * from ").append(table)
				.append(" where ").append(assign(set, " and ")).toString(), pool, getClass(), values(set));
		if (rows.isEmpty())
			return;
		// With several matches, the first row returned is used.
		Record found = rows.get(0);
		try {
			for (Field f : columns())
				f.set(this, found.value(f));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Record> List<T> loadEntitiesFromQuery(String sql, DBConnectPool pool, Class<T> cls) {
		return loadEntitiesFromQuery(sql, pool, cls, new Object[0]);
	}

	/**
	 * Load the rows of a query, each as a new record of the class made through its no-argument constructor
	 * 
	 * @param params
	 *            the values of the query's ? marks
	 */
	public static <T extends Record> List<T> loadEntitiesFromQuery(String sql, DBConnectPool pool, Class<T> cls,
			Object[] params) {
		List<T> entities = new ArrayList<T>();
		try {
			Connection connection = pool.getConnection();
			// Every result column needs a public field of the same name, or the load fails with
			// IllegalStateException.
			try (PreparedStatement st = prepare(connection, sql, params); ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					// Each record class needs an accessible no-argument constructor.
					T entity = cls.getDeclaredConstructor().newInstance();
					entity.initialize(pool);
					for (int i = 1; i <= md.getColumnCount(); i++)
						cls.getField(md.getColumnName(i)).set(entity, rs.getObject(i));
					entities.add(entity);
				}
			} finally {
				// Given back even when the query or the mapping fails.
				pool.release(connection);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return entities;
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
		PreparedStatement st = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			st.setObject(i + 1, params[i] instanceof Date ? new Timestamp(((Date) params[i]).getTime()) : params[i]);
		return st;
	}

	private int execute(String sql, List<Field> params) {
		try {
			Connection connection = pool.getConnection();
			try (PreparedStatement st = prepare(connection, sql, values(params))) {
				return st.executeUpdate();
			} finally {
				pool.release(connection);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The public instance fields */
	private List<Field> columns() {
		List<Field> columns = new ArrayList<Field>();
		// Inherited public fields count as columns too; static ones never do.
		for (Field f : getClass().getFields())
			if (!Modifier.isStatic(f.getModifiers()))
				columns.add(f);
		return columns;
	}

	/** The fields of the table's primary key */
	private List<Field> keys() {
		List<Field> keys = new ArrayList<Field>();
		QueryPager pager = new QueryPager(pool);
		try {
			// The primary key columns come from the PostgreSQL catalogs; the regclass cast accepts
			// a schema-qualified name such as mail.pending. Each key column must have a field of
			// the same name.
			pager.set(new StringBuilder("select a.attname from pg_index i join pg_attribute a on a.attrelid = i.indrelid")
					.append(" and a.attnum = any(i.indkey) where i.indisprimary and i.indrelid = '").append(table)
					.append("'::regclass").toString());
			for (Row row : pager)
				keys.add(getClass().getField(row.getField(0)));
		} catch (SQLException | NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
		return keys;
	}

	private Object value(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private Object[] values(List<Field> fields) {
		return fields.stream().map(this::value).toArray();
	}

	private static String assign(List<Field> fields, String separator) {
		// Fields a,b with " and " give "a=? and b=?"; an empty list gives "".
		return fields.stream().map(f -> f.getName() + "=?").collect(Collectors.joining(separator));
	}
}
