/*
 * Copies a bundled database file out of assets once, to the path where an SQLiteOpenHelper of that
 * name will open it.
 */
package pl.renvivo.extended_library.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class UsefulOperations {

	/**
	 * Copies assets/name to the database path of that name unless that file exists already. A
	 * failed copy leaves no file behind, so the next launch copies again.
	 */
	public static void copyDataBaseIfNotExistsFromAssets(Context context, String name) throws IOException {
		File database = context.getDatabasePath(name);
		if (database.exists()) return;
		// The databases folder may not exist before anything is written there, and Files.copy
		// needs the parent folder.
		database.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(name)) {
			// Files.copy without options refuses an existing target, which the exists check above
			// rules out.
			Files.copy(in, database.toPath());
		} catch (IOException e) {
			database.delete();
			throw e;
		}
	}
}
