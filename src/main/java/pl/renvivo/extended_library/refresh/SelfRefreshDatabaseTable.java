/*
 * Table whose rows come from API JSON. Subclasses fetch the JSON and map one object onto a row
 * through translateJSONToDBRow, and refreshDataForArray merges an array of such objects into the
 * table by primary key. The boolean hooks at the end default to false;
 * saveUpdateTimeRowOnTableUpdate follows savingUpdateTime unless overridden.
 */
package pl.renvivo.extended_library.refresh;

import android.content.Context;
import android.database.DatabaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;

/**
 * A table that takes its rows from an API answer.
 */
public abstract class SelfRefreshDatabaseTable extends DatabaseTable {

	protected Context context;

	public abstract void refreshDataFromAPI(Context context) throws JSONException;

	public abstract String getApiUrl(Context context);

	public abstract void refreshDeletedDataForArray(JSONArray json_array) throws JSONException;

	public abstract DatabaseRow translateJSONToDBRow(DatabaseRow raw_row, JSONObject json_object, DatabaseTable table) throws JSONException;

	/**
	 * A row whose primary key is stored already is updated, so the columns the JSON lacks keep
	 * their values; any other row is inserted.
	 */
	public void refreshDataForArray(JSONArray json_array) throws JSONException {
		DatabaseColumn key = getPrimaryKey();
		for (int i = 0; i < json_array.length(); i++) {
			JSONObject json_object = json_array.getJSONObject(i);
			DatabaseRow row = null;
			// Without a primary key, or when an object lacks the key field, no stored row is
			// looked up and the object starts from a blank row.
			if (key != null && json_object.has(key.getName())) {
				// getString gives numeric JSON as text, so 3 becomes "3", which INTEGER affinity
				// still matches.
				row = findOne(key.getName() + " = ?", new String[] { json_object.getString(key.getName()) }, null);
			}
			// One find and one save for each object, in array order; a later object with the same
			// key replaces an earlier one.
			save(translateJSONToDBRow(row != null ? row : doMakeRow(), json_object, this));
		}
	}

	/**
	 * The primary-key clause for one id, or null when the table has no primary key.
	 */
	public String createWhereForDeleted(String id) {
		DatabaseColumn key = getPrimaryKey();
		if (key == null) return null;
		// sqlEscapeString quotes the id and doubles any single quote, so id 3 with a key column
		// named id gives id = '3'.
		return key.getName() + " = " + DatabaseUtils.sqlEscapeString(id);
	}

	protected boolean savingUpdateTime() {
		return false;
	}

	protected boolean useOnTimeSave_LastUpdateTime() {
		return false;
	}

	/**
	 * Rows get last_updated_time stamped on a table update while update times are saved.
	 */
	protected boolean saveUpdateTimeRowOnTableUpdate() {
		return savingUpdateTime();
	}

	protected boolean destroyOldRecords() {
		return false;
	}
}
