/*
 * Opens the app's single SQLiteDatabase through an anonymous SQLiteOpenHelper and keeps it in a
 * static field that every DatabaseTable query, save and delete reads. init must run before any
 * table operation, because getDatabase returns null until then.
 */
package pl.renvivo.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one open database, the file data_base (copied from assets on first launch).
 */
public class DatabaseManager {

	public static final String DATABASE_NAME = "data_base";

	private static SQLiteDatabase database = null;

	/**
	 * Opens the database. A new file gets every table created; an older version is handed to the
	 * updater.
	 */
	public static void init(Context context, final DatabaseTable[] tables, int version, final DataUpdater updater) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs when the file has no stored version, and only adds missing tables, since
				// each definition uses CREATE TABLE IF NOT EXISTS.
				for (DatabaseTable table : tables) {
					db.execSQL(table.getDefinitionQuery());
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int older_version, int newer_version) {
				updater.callOnUpdate(db, older_version, newer_version);
			}
		};
		// Opening here, not on first use, is what fires onCreate or onUpgrade; a second init
		// replaces the stored reference.
		database = helper.getWritableDatabase();
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}
}
