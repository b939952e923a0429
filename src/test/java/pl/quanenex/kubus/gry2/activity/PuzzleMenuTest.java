/*
 * Robolectric tests of PuzzleMenu against the bundled database, which holds two levels. One test
 * adds a third level row, copies its thumbnail into img, and checks the list's order, names and
 * thumbnails. The other opens level 1 and checks that its piece images are in the puzzle folder
 * before the board intent is started. It also checks that a second open, with every piece present,
 * shows no new loading dialog.
 */
package pl.quanenex.kubus.gry2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.model.PuzzleModel;
import pl.quanenex.kubus.gry2.model.PuzzleTable;

@RunWith(RobolectricTestRunner.class)
public class PuzzleMenuTest {

	/**
	 * Set up per test instance, so the puzzle folder exists before either test runs.
	 */
	private final File pieces = Host.sd("puzzle");

	private Intent clickLevel(PuzzleMenu menu, int position) throws InterruptedException {
		menu.levelList.performItemClick(menu.levelList.getChildAt(position), position, 0);
		return Host.nextStartedActivity();
	}

	@Test
	public void listsTheLevelsByIdWithNamesAndThumbnails() throws Exception {
		Files.copy(new File("stubs/gameserver/data/thumb/level3_thumb.png").toPath(),
				new File(Host.sd("img"), "level3_thumb.png").toPath());
		// doMakeRow gives an empty row of the table's own model, so the cast and column names
		// match PuzzleTable's definition.
		PuzzleModel extra = (PuzzleModel) PuzzleTable.getInstance().doMakeRow();
		extra.setValue("id", 3);
		extra.setValue("name", "Trójkąt");
		// Width and height are given as text; save stores every value through toString anyway.
		extra.setValue("width", "2");
		extra.setValue("height", "2");
		extra.setValue("thumb_media_name", "level3_thumb.png");
		extra.setValue("media_name", "level3.jpg");
		// Saved as id 3, after the two bundled levels, so it is expected third in the list.
		PuzzleTable.getInstance().save(extra);

		PuzzleMenu menu = Robolectric.buildActivity(PuzzleMenu.class).setup().get();
		String[] names = { "Słońce", "Kwadrat", "Trójkąt" };
		// Three items means every row is listed, and the names must come in id order.
		assertEquals(3, menu.levelList.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) menu.levelList.getChildAt(i).findViewById(R.id.level_name)).getText());
			assertNotNull(((ImageView) menu.levelList.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());
		}
		menu.findViewById(R.id.home_button).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void missingPiecesAreGeneratedBeforeTheBoardOpens() throws Exception {
		PuzzleMenu menu = Robolectric.buildActivity(PuzzleMenu.class).setup().get();
		Intent board = clickLevel(menu, 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Wczytuję Słońce", ((TextView) loading.findViewById(R.id.level)).getText().toString());
		// The loading dialog showed the level name and must already be dismissed by the time the
		// board intent arrives.
		assertFalse(loading.isShowing());
		assertEquals(PuzzleBoard.class.getName(), board.getComponent().getClassName());
		// Level number 1 for the first item; the default 0 would mean the extra was not set.
		assertEquals(1, board.getIntExtra(menu.getString(R.string.extra_level_number), 0));
		// Pieces level1_0 to level1_3 must each decode; decodeFile returns null for a missing or
		// unreadable file.
		for (int i = 0; i < 4; i++) {
			assertNotNull(BitmapFactory.decodeFile(new File(pieces, "level1_" + i + ".jpg").getPath()));
		}

		// with every piece file there, the board opens at once
		clickLevel(menu, 0);
		// The same dialog object as before means the second open created no loading dialog.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}
}
