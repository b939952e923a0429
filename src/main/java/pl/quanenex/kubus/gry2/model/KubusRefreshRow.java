/*
 * Base row whose refresh downloads JSON from the URL given by getApiRowUrl and passes it, with the
 * progress value, to the JSON overload of refershRow. A null URL returns false without a network
 * call.
 */
package pl.quanenex.kubus.gry2.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.extended_library.json.BasicJsonReader;
import pl.renvivo.extended_library.refresh.RefreshRow;

public abstract class KubusRefreshRow extends RefreshRow
{


	@Override
	public boolean refershRow(Context context, int partial_proggres) throws JSONException
	{
		String source_url = getApiRowUrl(context,partial_proggres);
		if (source_url == null) return false;

		JSONObject json_object = BasicJsonReader.getJsonFrom(source_url);
		return refershRow(json_object,partial_proggres);
	}


}
