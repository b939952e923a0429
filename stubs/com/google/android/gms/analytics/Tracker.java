// Stand-in for the Google Analytics tracker, which no reachable registry serves: it logs its
// settings and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

	public void enableAdvertisingIdCollection(boolean enabled) {
		Log.i("Tracker", "advertising id collection " + enabled);
	}

	public void enableAutoActivityTracking(boolean enabled) {
		Log.i("Tracker", "auto activity tracking " + enabled);
	}
}
