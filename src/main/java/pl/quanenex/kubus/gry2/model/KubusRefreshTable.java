/*
 * Base table that syncs a local table with a server API by revision number. refreshDataFromAPI
 * checks connectivity and builds a URL carrying the revision stored under getName(). It then
 * downloads JSON, removes the rows listed under "deleted", applies the rows under "data", and
 * saves the returned revision to shared preferences. The next refresh asks only for changes after
 * that revision.
 */
package pl.quanenex.kubus.gry2.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.extended_library.json.BasicJsonReader;
import pl.renvivo.extended_library.refresh.SelfRefreshDatabaseTable;
import pl.renvivo.extended_library.utils.Connection;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.common.AddOns;

public abstract class KubusRefreshTable extends SelfRefreshDatabaseTable {
	
	public static String LAST_UPDATE_ALL_DATA="last_update_all_data";
	
	@Override
	public void refreshDataFromAPI(Context context) throws JSONException {
		this.context=context;
		// Being offline is reported as a JSONException, so callers handle it on the same path as
		// bad server data.
		if (!Connection.isOnline(context)) throw new JSONException("No Internet Connection");
		String source_url = getApiUrl(context);
		getJsonFromServer(source_url,context);
	}
	
	protected void getJsonFromServer(String source_url,Context context) throws JSONException 
	{
		JSONObject json_object = BasicJsonReader.getJsonFrom(source_url);
		
		// Both arrays are required. getJSONArray throws if either key is missing, and it does so
		// before any row is touched.
		JSONArray json_array = json_object.getJSONArray("data");
		JSONArray json_deleted_array = json_object.getJSONArray("deleted");
		refreshDeletedDataForArray(json_deleted_array);
		refreshDataForArray(json_array);
		
		// The revision is read only after both arrays were applied. If it is missing, the rows are
		// already changed but no revision is saved.
		int revision = json_object.getInt("revision");
		setRevisionNumberToSharedPref(context, revision);
	}
	
	protected void setRevisionNumberToSharedPref(Context context, int revision)
	{
		SharedPreferences prefs = context.getSharedPreferences(
			      context.getString(R.string.preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int current_revision = prefs.getInt(setDatabaseName(), 0);
		// Only a larger revision is written: stored 5 with server 7 saves 7, while server 5 saves
		// nothing. commit runs in both cases and writes synchronously.
		if (revision>current_revision) editor.putInt(getName(),revision);
		editor.commit();
	}
	
	@Override
	protected boolean savingUpdateTime()
	{
		return false;
	}
	
	@Override
	protected boolean useOnTimeSave_LastUpdateTime()
	{
		return false;
	}
	
	@Override
	protected boolean destroyOldRecords()
	{
		return true;
	}

	@Override
	public String getApiUrl(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
			      context.getString(R.string.preferences), Context.MODE_PRIVATE);
		int revision = prefs.getInt(getName(), 0);
		// With no stored revision the default 0 is used, which gives a URL of the form api_url +
		// lang + "get/" + name + "/rev/0?res=" + resolution.
		return context.getString(R.string.api_url)+ context.getString(R.string.lang)+"get/"+getName()+"/rev/"+revision+"?res="+AddOns.getPuzzleResolutionString(context);
	}
	
	@Override
	public void refreshDeletedDataForArray(JSONArray json_array) throws JSONException
	{
		int n=json_array.length();
        ArrayList<DatabaseRow> rows_to_delete = new ArrayList<DatabaseRow>();
		for (int i = 0; i < n; ++i) 
        {
            String el_id = json_array.getString(i);
            String where_for_delete = createWhereForDeleted(el_id);
            // A null where clause aborts the whole pass. Rows collected so far are not deleted,
            // because batchDelete runs only after the loop.
            if (where_for_delete==null) throw new JSONException("delete problem");
            DatabaseRow row_to_delete = findOne(where_for_delete,null,null);
            // Ids with no matching local row are skipped silently.
            if (row_to_delete !=null) rows_to_delete.add(row_to_delete);
            
        }
		// The one-slot array only fixes the element type; toArray allocates a larger array when
		// more than one row was collected.
		DatabaseRow[] todelete = new DatabaseRow[1];
		if (!rows_to_delete.isEmpty()) batchDelete(rows_to_delete.toArray(todelete));
	}
}
