/*
 * Robolectric tests of Splash. With GameServer running, it must wait at least two seconds, add the
 * server's levels, download their images and open MainMenu. With no server, it must keep the
 * bundled rows and still open MainMenu.
 */
package pl.quanenex.kubus.gry2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.model.PuzzleModel;
import pl.quanenex.kubus.gry2.model.PuzzleTable;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private Intent runSplash() throws Exception {
		long started = System.currentTimeMillis();
		Robolectric.buildActivity(Splash.class).setup();
		Intent next = Host.nextStartedActivity();
		// At least 2000 ms of wall time between building Splash and its next activity.
		assertTrue(System.currentTimeMillis() - started >= 2000);
		return next;
	}

	@Test
	public void syncsLevelsDownloadsImagesAndOpensTheMenu() throws Exception {
		GameServer server = Host.server("stubs/gameserver/data");
		try {
			Intent next = runSplash();
			assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
			// Only the server has level 3, so finding it shows the sync inserted rows.
			PuzzleModel level = (PuzzleModel) PuzzleTable.getInstance().findOne("id = ?", new String[] { "3" }, null);
			assertEquals("level3.jpg", level.getImageName());
			File img = Host.sd("img");
			assertTrue(new File(img, "level3.jpg").length() > 0);
			assertTrue(new File(img, "level3_thumb.png").length() > 0);
			// The test expects level 3's image and thumbnail to be downloaded and level 1's image
			// not.
			assertFalse(new File(img, "level1.jpg").exists());
			Context app = Host.app();
			// The puzzle value in the preferences named by the preferences string must be 1 after
			// this sync.
			assertEquals(1, app.getSharedPreferences(app.getString(R.string.preferences), 0).getInt("puzzle", 0));

			// the next launch asks with the stored revision and gets no changes, so level 3 stays gone
			PuzzleTable.getInstance().batchDelete(new PuzzleModel[] { level });
			runSplash();
			// Two rows: level 3 was deleted locally and the second run must not bring it back.
			assertEquals(2, PuzzleTable.getInstance().findAll().length);
		} finally {
			server.stop();
		}
	}

	@Test
	public void serverDownKeepsTheRowsAndStillOpensTheMenu() throws Exception {
		// No server is started, so the request fails; the menu must still open after the same
		// minimum wait.
		Intent next = runSplash();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertEquals(2, PuzzleTable.getInstance().findAll().length);
	}
}
