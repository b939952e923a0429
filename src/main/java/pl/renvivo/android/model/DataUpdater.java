/*
 * Hook that DatabaseManager's open helper calls from onUpgrade, passing the file's stored version
 * and the version the app asked for.
 */
package pl.renvivo.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called by DatabaseManager when the database file has an older version than the app asks for.
 */
public abstract class DataUpdater {

	protected abstract void callOnUpdate(SQLiteDatabase db, int older_version, int newer_version);
}
