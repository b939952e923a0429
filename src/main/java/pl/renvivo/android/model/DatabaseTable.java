/*
 * Maps a table to plain SQL on the shared database from DatabaseManager. The column list is never
 * stored: each getColumns call makes a fresh row with doMakeRow and asks it for getColumnList.
 * That makes the subclass's row model the one source for the CREATE statement, the key lookup and
 * the reading of cursors. Reads go through the private find, which turns each cursor row into a
 * new row object; writes use insert-or-replace and deletes by key.
 */
package pl.renvivo.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A table whose columns are those of the row that doMakeRow makes.
 */
public abstract class DatabaseTable {

	protected abstract String setDatabaseName();

	public abstract DatabaseRow doMakeRow();

	public String getName() {
		return setDatabaseName();
	}

	public DatabaseColumn[] getColumns() {
		// Builds a throwaway row on every call; getPrimaryKey, getDefinitionQuery and find all
		// come through here.
		return doMakeRow().getColumnList();
	}

	/**
	 * The primary key column, or null when the table has none.
	 */
	public DatabaseColumn getPrimaryKey() {
		for (DatabaseColumn column : getColumns()) {
			if (column.isPrimaryKey()) return column;
		}
		return null;
	}

	public String getDefinitionQuery() {
		// For a table t with id INTEGER as key and name TEXT this yields CREATE TABLE IF NOT
		// EXISTS t (id INTEGER PRIMARY KEY, name TEXT).
		StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getName() + " (");
		DatabaseColumn[] columns = getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) query.append(", ");
			query.append(columns[i].getName()).append(" ").append(columns[i].getType());
			if (columns[i].isPrimaryKey()) query.append(" PRIMARY KEY");
		}
		return query.append(")").toString();
	}

	public DatabaseRow[] findAll() {
		return findAll(null);
	}

	public DatabaseRow[] findAll(String orderBy) {
		return find(null, null, orderBy);
	}

	/**
	 * The first row that matches, or null.
	 */
	public DatabaseRow findOne(String where, String[] args, String orderBy) {
		DatabaseRow[] rows = find(where, args, orderBy);
		// find loads every match before the first is taken, so the where clause or orderBy decides
		// which row comes back.
		return rows.length > 0 ? rows[0] : null;
	}

	/**
	 * Inserts the row, or replaces the row with the same primary key.
	 */
	public void save(DatabaseRow row) {
		ContentValues values = new ContentValues();
		for (DatabaseColumn column : row.getColumnList()) {
			Object value = row.getValue(column);
			if (value == null) values.putNull(column.getName());
			else values.put(column.getName(), value.toString());
		}
		// CONFLICT_REPLACE removes the stored row with the same key before inserting, so the
		// result is exactly this row's values, with nulls written as NULL.
		DatabaseManager.getDatabase().insertWithOnConflict(getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Deletes the rows by primary key in one transaction.
	 */
	public void batchDelete(DatabaseRow[] rows) {
		SQLiteDatabase db = DatabaseManager.getDatabase();
		// The table must have a primary key; an empty rows array deletes nothing and still
		// commits.
		DatabaseColumn key = getPrimaryKey();
		db.beginTransaction();
		try {
			for (DatabaseRow row : rows) {
				Object id = row.getValue(key);
				// The key is bound as text, and INTEGER affinity lets "3" match a stored 3.
				db.delete(getName(), key.getName() + " = ?", new String[] { String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			// endTransaction commits only after setTransactionSuccessful, so an exception part way
			// rolls back every delete of this batch.
			db.endTransaction();
		}
	}

	private DatabaseRow[] find(String where, String[] args, String orderBy) {
		ArrayList<DatabaseRow> rows = new ArrayList<DatabaseRow>();
		DatabaseColumn[] columns = getColumns();
		// A null column list selects every column, so getColumnIndex below can find each declared
		// column by name.
		Cursor cursor = DatabaseManager.getDatabase().query(getName(), null, where, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				DatabaseRow row = doMakeRow();
				for (DatabaseColumn column : columns) {
					int index = cursor.getColumnIndex(column.getName());
					// NULL cells are skipped, leaving the name unset so getValue returns null for
					// it.
					if (cursor.isNull(index)) continue;
					// Values come back as Integer or String only, matching what DatabaseRow holds.
					if (column.getType().equals(DatabaseColumn.COLUMN_TYPE_INTEGER)) {
						row.setValue(column.getName(), cursor.getInt(index));
					} else {
						row.setValue(column.getName(), cursor.getString(index));
					}
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		// No match gives a zero-length array, never null, which findOne relies on.
		return rows.toArray(new DatabaseRow[rows.size()]);
	}
}
