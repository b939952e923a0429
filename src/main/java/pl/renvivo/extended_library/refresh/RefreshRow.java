/*
 * Row model that can update itself from JSON: subclasses supply the address and the network step,
 * while the JSON overload hands the object to the owning SelfRefreshDatabaseTable, which fills and
 * saves the row.
 */
package pl.renvivo.extended_library.refresh;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseRow;

/**
 * A row that can refresh itself from its own API address.
 */
public abstract class RefreshRow extends DatabaseRow {

	public abstract boolean refershRow(Context context, int partial_proggres) throws JSONException;

	/**
	 * Null when the row has no address of its own.
	 */
	public abstract String getApiRowUrl(Context context, int partial_proggres);

	/**
	 * Takes the row's values from the JSON and saves it; false when there is no JSON.
	 */
	public boolean refershRow(JSONObject json_object, int partial_proggres) throws JSONException {
		if (json_object == null) return false;
		// getTable must return a SelfRefreshDatabaseTable, or this cast throws ClassCastException.
		SelfRefreshDatabaseTable table = (SelfRefreshDatabaseTable) getTable();
		// translateJSONToDBRow gets this row as its starting row, and whatever row it returns is
		// saved with insert-or-replace.
		table.save(table.translateJSONToDBRow(this, json_object, table));
		return true;
	}

	public static long calculateActualUpdateTime() {
		// Wall-clock milliseconds since the epoch, so a change to the device clock shifts it.
		return System.currentTimeMillis();
	}
}
