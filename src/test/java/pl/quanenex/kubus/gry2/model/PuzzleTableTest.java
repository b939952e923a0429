/*
 * Drives PuzzleTable's level sync against a local GameServer and the local rows. One answer
 * inserts, updates and deletes rows and stores the revision. A failed or offline sync leaves rows
 * and revision alone. The delete pass stops whole on an id without a clause, and a JSON row copies
 * only the fields it holds.
 */
package pl.quanenex.kubus.gry2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTableTest {

	private final Context app = Host.app();
	private final PuzzleTable table = PuzzleTable.getInstance();

	/**
	 * Looks a level up by id; it gives null when no row has that id.
	 */
	private PuzzleModel level(int id) {
		return (PuzzleModel) table.findOne("id = ?", new String[] { "" + id }, null);
	}

	/**
	 * The synced revision is kept under the key puzzle in the app's preferences and reads 0 until
	 * a sync stores one.
	 */
	private int storedRevision() {
		return app.getSharedPreferences(app.getString(R.string.preferences), 0).getInt("puzzle", 0);
	}

	@Test
	public void revisionAnswerInsertsUpdatesDeletesAndStoresTheRevision() throws Exception {
		GameServer server = Host.server("src/test/resources/server");
		try {
			// The answer updates level 1, deletes level 2 and adds level 4, and revision 5 is
			// stored.
			table.refreshDataFromAPI(app);
		} finally {
			server.stop();
		}
		assertEquals("Nowe słońce", level(1).getName());
		assertEquals("level1.jpg", level(1).getImageName());
		assertEquals(2, level(1).getWidth());
		assertNull(level(2));
		assertEquals("Nowy", level(4).getName());
		assertEquals(4, level(4).getId());
		assertEquals(5, storedRevision());
	}

	@Test
	public void storedRevisionOnlyGrows() {
		// A lower revision never replaces a higher one: storing 7 and then 3 leaves 7.
		table.setRevisionNumberToSharedPref(app, 7);
		table.setRevisionNumberToSharedPref(app, 3);
		assertEquals(7, storedRevision());
	}

	@Test
	public void offlineOrNoServerFailsAndKeepsTheRows() {
		try {
			// No server is running here, and the failure still arrives as a JSONException.
			table.refreshDataFromAPI(app);
			fail();
		} catch (JSONException expected) {
		}
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		try {
			table.refreshDataFromAPI(app);
			fail();
		} catch (JSONException expected) {
			assertEquals("No Internet Connection", expected.getMessage());
		}
		// Neither failure touches the two starting rows or the stored revision.
		assertEquals(2, table.findAll().length);
		assertEquals(0, storedRevision());
	}

	@Test
	public void deletePassAbortsOnAnIdWithoutAClause() throws Exception {
		PuzzleTable noClauseForOne = new PuzzleTable() {
			@Override
			public String createWhereForDeleted(String id) {
				return "1".equals(id) ? null : super.createWhereForDeleted(id);
			}
		};
		try {
			// Level 2 comes before the id without a clause and is still there after the exception,
			// so the pass deletes nothing.
			noClauseForOne.refreshDeletedDataForArray(new JSONArray("[\"2\", \"1\"]"));
			fail();
		} catch (JSONException expected) {
		}
		assertNotNull(level(2));
		// An unknown id and an id holding quotes and OR remove no other row, so level 1 stays.
		table.refreshDeletedDataForArray(new JSONArray("[\"2\", \"9\", \"x' OR '1'='1\"]"));
		assertNull(level(2));
		assertNotNull(level(1));
	}

	@Test
	public void translateJSONToDBRowKeepsMissingColumnsAndZeroesBadNumbers() throws Exception {
		PuzzleModel row = level(1);
		// The id abc becomes 0 and the string 3 becomes height 3. Width and name are absent from
		// the JSON and keep their values.
		table.translateJSONToDBRow(row, new JSONObject("{\"id\": \"abc\", \"height\": \"3\"}"), table);
		assertEquals(0, row.getId());
		assertEquals(3, row.getHeight());
		assertEquals(2, row.getWidth());
		assertEquals("Słońce", row.getName());
	}
}
