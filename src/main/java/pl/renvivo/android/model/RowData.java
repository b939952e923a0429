/*
 * Subclass of DatabaseColumn that DatabaseRow.getColumnList returns, adding only a shorter
 * constructor.
 */
package pl.renvivo.android.model;

/**
 * A column as a row model declares it; a column given by name alone holds text.
 */
public class RowData extends DatabaseColumn {

	public RowData(String name) {
		this(name, COLUMN_TYPE_TEXT, false);
	}

	public RowData(String name, String type, boolean primaryKey) {
		super(name, type, primaryKey);
	}
}
