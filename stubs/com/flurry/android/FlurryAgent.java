// Stand-in for the Flurry analytics agent, which no reachable registry serves: it logs what it is
// told and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static class Builder {
		private boolean logEnabled = true;

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		/**
		 * apiKey is ignored here; Flurry's own build starts the agent with that key.
		 */
		public void build(Context context, String apiKey) {
			Log.i(TAG, "build, log " + logEnabled);
		}
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, "event " + eventId + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "end event " + eventId);
	}
}
