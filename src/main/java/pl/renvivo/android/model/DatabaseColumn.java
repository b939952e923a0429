/*
 * Fixed description of one column, which DatabaseTable reads to build its CREATE TABLE text and to
 * decide how find reads each cursor value.
 */
package pl.renvivo.android.model;

/**
 * One column of a table: its name, SQLite type and whether it is the primary key.
 */
public class DatabaseColumn {

	/**
	 * find compares a column's type with this exact string; any other spelling, lowercase
	 * included, is read back as text.
	 */
	public static final String COLUMN_TYPE_INTEGER = "INTEGER";
	public static final String COLUMN_TYPE_TEXT = "TEXT";

	private final String name;
	private final String type;
	private final boolean primaryKey;

	public DatabaseColumn(String name, String type, boolean primaryKey) {
		this.name = name;
		this.type = type;
		this.primaryKey = primaryKey;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
