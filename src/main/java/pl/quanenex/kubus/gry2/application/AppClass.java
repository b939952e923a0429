/*
 * Sets up the process at launch: ad and analytics tracking, crash reporting and logging, then
 * shared preferences in the static mPrefs. It then copies the bundled database from assets if it
 * is absent, opens it through DatabaseManager with the tables array at version 1, and runs each
 * table's definition query. The static fields let other classes reach the preferences and the
 * analytics tracker.
 */
package pl.quanenex.kubus.gry2.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import pl.renvivo.android.model.DataUpdater;
import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.extended_library.utils.UsefulOperations;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.model.PuzzleTable;

public class AppClass extends Application {

	private final String PREF_NAME = "kubus2_pref";
	/**
	 * Stays null until onCreate has called getPreferences.
	 */
	public static SharedPreferences mPrefs = null;

	public static final boolean LOCK_MODE = false;

	private static Context context;
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	/* ustaw tablice bazy danych */
	public static DatabaseTable[] tables = {
			PuzzleTable.getInstance()
	};

	@Override
	public void onCreate() {
		IMAdTracker.getInstance().init(getApplicationContext(), "YOUR_INMOBI_APP_ID");
		IMAdTracker.getInstance().reportAppDownloadGoal();
		super.onCreate();
		startGoogleAnal();
		Fabric.with(this, new Crashlytics());
		Logger.addLogAdapter(new AndroidLogAdapter());
		context = getApplicationContext();
		getPreferences();
		copyDatabaseIfNeeded();
		// connect to database
		DatabaseManager.init(getApplicationContext(), tables, 1, new DataUpdater() {
			// Left empty, so a change of database version runs no migration here.
			@Override
			protected void callOnUpdate(SQLiteDatabase db, int older_version,
										int newer_version) {

			}
		});
		// create tables in database:
		for (DatabaseTable table : tables) {
			// Runs on every start, once for each entry in tables, after init has opened the
			// database.
			DatabaseManager.getDatabase().execSQL(table.getDefinitionQuery());
		}
		setupFlurry();
	}

	private void setupFlurry() {
		new FlurryAgent.Builder().withLogEnabled(false).build(this, getResources().getString(R.string.flurry_api_key));
	}

	private void startGoogleAnal() {

		analytics = GoogleAnalytics.getInstance(this);
		// The period is in seconds, so queued hits are sent every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker(getString(R.string.google_anal_id));
		// Enable Remarketing, Demographics & Interests reports
		tracker.enableAdvertisingIdCollection(true);
		// Enable automatic activity tracking for your app
		tracker.enableAutoActivityTracking(true);
	}

	private void getPreferences() {
		mPrefs = getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void copyDatabaseIfNeeded() {
		try {
			// Startup stops on an IOException, so no empty database is opened in place of the
			// bundled one.
			UsefulOperations.copyDataBaseIfNotExistsFromAssets(AppClass.this, "data_base");
		} catch (IOException e) {
			// Rethrown unchecked because onCreate cannot declare IOException.
			throw new RuntimeException(e);
		}
	}
}
