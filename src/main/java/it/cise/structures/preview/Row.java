package it.cise.structures.preview;

/**
 * A row of a query's result, its values as strings
 */
public class Row {

	private final String[] fields;

	public Row(String[] fields) {
		// The array is kept, not copied.
		this.fields = fields;
	}

	/**
	 * @param index
	 *            of the column, counted from 0
	 * @return the value of the column
	 */
	public String getField(int index) {
		return fields[index];
	}
}
