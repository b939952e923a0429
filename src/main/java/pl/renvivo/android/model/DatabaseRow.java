/*
 * Keeps one row's values in a map keyed by column name; DatabaseTable.find fills it column by
 * column and save reads it back through getColumnList.
 */
package pl.renvivo.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One row's values by column name: Integer for INTEGER columns, String otherwise.
 */
public abstract class DatabaseRow {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public abstract RowData[] getColumnList();

	public abstract DatabaseTable getTable();

	/**
	 * Looks up by name only, so an unset key and a stored null both give null, and save writes
	 * either as NULL.
	 */
	public Object getValue(DatabaseColumn column) {
		return values.get(column.getName());
	}

	public void setValue(String column_name, Object value) {
		values.put(column_name, value);
	}
}
