// Stand-in for the InMobi ad tracker, which no reachable registry serves: it logs what it is told
// and sends nothing.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker {

	private static final IMAdTracker instance = new IMAdTracker();

	public static IMAdTracker getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		Log.i("IMAdTracker", "init");
	}

	public void reportAppDownloadGoal() {
		Log.i("IMAdTracker", "download goal");
	}
}
