/*
 * Robolectric tests of Notes, a 64-cell grid that the tests treat as 8 rows of 8 columns. Tapping
 * a cell toggles notes.played and the drawable level of its note_button. Each PlayNotesTask run
 * moves to the next column, plays the marked rows there and lights note_plaing on one cell. The
 * tests read the private soundPool by reflection to check which row sounds were played.
 */
package pl.quanenex.kubus.gry2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * JUnit makes a new instance per test method, so each test gets its own set-up activity.
	 */
	private final ActivityController<Notes> controller = Robolectric.buildActivity(Notes.class).setup();
	private final Notes notes = controller.get();

	private void tap(int position) {
		// performItemClick goes through the grid's item click listener with the cell's view and
		// position, as a real tap does.
		notes.keyboard.performItemClick(notes.keyboard.getChildAt(position), position, 0);
	}

	private int level(int position) {
		// Level 1 marks a tapped cell and level 0 an empty one.
		return ((ImageView) notes.keyboard.getChildAt(position).findViewById(R.id.note_button)).getDrawable().getLevel();
	}

	private List<Integer> highlighted() {
		List<Integer> cells = new ArrayList<Integer>();
		for (int i = 0; i < notes.keyboard.getChildCount(); i++) {
			if (notes.keyboard.getChildAt(i).findViewById(R.id.note_plaing).getVisibility() == View.VISIBLE) cells.add(i);
		}
		return cells;
	}

	private SoundPool notesSoundPool() throws Exception {
		// soundPool is private in Notes, so renaming it breaks this lookup only at run time.
		Field field = Notes.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(notes);
	}

	@Test
	public void tapsMarkCellsTheTimerPlaysThemAndResetAndBackWork() throws Exception {
		// Position 8r + c holds row r, column c, so tap(9) is row 1, column 1.
		assertEquals(64, notes.keyboard.getChildCount());
		tap(9);
		assertTrue(notes.played[9]);
		assertEquals(1, level(9));
		tap(9);
		assertFalse(notes.played[9]);
		assertEquals(0, level(9));

		// Marking all of row 0 means whatever column the timer reaches has a lit cell below 8, and
		// sound_1 must play.
		for (int col = 0; col < 8; col++) tap(col);
		Host.waitUntil(() -> highlighted().size() == 1 && highlighted().get(0) < 8);
		assertTrue(shadowOf(notesSoundPool()).wasResourcePlayed(R.raw.sound_1));

		notes.findViewById(R.id.reset_button).performClick();
		// Idles the looper so that anything the reset click posted has run before the cells are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 64; i++) {
			assertFalse(notes.played[i]);
			assertEquals(0, level(i));
		}
		notes.findViewById(R.id.back_button).performClick();
		assertTrue(notes.isFinishing());
	}

	@Test
	public void eachStepPlaysTheMarkedRowsAndHighlightsTheNextColumnWrappingAfterEight() throws Exception {
		// The activity is paused so that only the manual runs below move the column and none is
		// skipped.
		controller.pause();
		for (int col = 0; col < 8; col++) tap(16 + col);
		int column = -1;
		// Nine steps for eight columns, so the wrap is checked, for example 5, 6, 7, 0, 1 when the
		// first step lands on 5.
		for (int step = 0; step <= 8; step++) {
			notes.new PlayNotesTask().run();
			shadowOf(Looper.getMainLooper()).idle();
			List<Integer> lit = highlighted();
			assertEquals(1, lit.size());
			int now = lit.get(0) - 16;
			assertTrue(now >= 0 && now < 8);
			// The first step only sets the start; each later one must be one column further,
			// modulo 8.
			if (column >= 0) assertEquals((column + 1) % 8, now);
			column = now;
		}
		// Only row 2 was marked, so sound_3 must have played and row 0's sound_1 must not.
		assertTrue(shadowOf(notesSoundPool()).wasResourcePlayed(R.raw.sound_3));
		assertFalse(shadowOf(notesSoundPool()).wasResourcePlayed(R.raw.sound_1));
	}
}
