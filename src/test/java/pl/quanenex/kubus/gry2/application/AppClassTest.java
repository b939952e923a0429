/*
 * Robolectric tests of AppClass start-up. The first launch must copy data_base from assets and
 * open it, and a later onCreate must keep the existing file and run the table definitions again.
 */
package pl.quanenex.kubus.gry2.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.renvivo.android.model.DatabaseManager;
import pl.quanenex.kubus.gry2.model.PuzzleModel;
import pl.quanenex.kubus.gry2.model.PuzzleTable;

@RunWith(RobolectricTestRunner.class)
public class AppClassTest {

	@Test
	public void firstLaunchOpensTheBundledDatabase() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppClass);
		assertTrue(app.getDatabasePath("data_base").exists());
		assertTrue(DatabaseManager.getDatabase().isOpen());
		assertEquals(2, PuzzleTable.getInstance().findAll().length);
		// findAll("id") orders by id, so index 0 is level 1.
		assertEquals("level1.jpg", ((PuzzleModel) PuzzleTable.getInstance().findAll("id")[0]).getImageName());
	}

	@Test
	public void laterLaunchKeepsTheDatabaseAndRunsTheTableDefinitions() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseManager.getDatabase().execSQL("DELETE FROM puzzle WHERE id = 2");
		// onCreate must not copy the asset over the file again, so the deleted row stays gone and
		// one row remains.
		app.onCreate();
		assertEquals(1, PuzzleTable.getInstance().findAll().length);

		DatabaseManager.getDatabase().execSQL("DROP TABLE puzzle");
		// After the drop, onCreate must recreate puzzle through its definition, so the query finds
		// an empty table instead of failing.
		app.onCreate();
		assertEquals(0, PuzzleTable.getInstance().findAll().length);
	}
}
