/*
 * Plays puzzle levels through the real screens. open() taps a level in PuzzleMenu, starts the
 * PuzzleBoard it launches and stores the board, its target grid and its tray in fields that every
 * helper reads, so each test calls open first. Gestures are real touch events sent to the window's
 * decor view in window coordinates. The main looper is drained after each event so the board has
 * reacted before the next step.
 */
package pl.quanenex.kubus.gry2.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.activity.MainActivity;
import pl.quanenex.kubus.gry2.activity.PuzzleBoard;
import pl.quanenex.kubus.gry2.activity.PuzzleMenu;

@RunWith(RobolectricTestRunner.class)
public class PuzzleBoardTest {

	private PuzzleBoard board;
	private PuzzleTargetView target;
	private LinearLayout tray;

	/** Opens the level at the list position as the player does: through the level list. */
	private Intent open(int position) throws Exception {
		Host.sd("img");
		Host.sd("puzzle");
		PuzzleMenu menu = Robolectric.buildActivity(PuzzleMenu.class).setup().get();
		GridView levels = menu.findViewById(R.id.level_selection);
		levels.performItemClick(levels.getChildAt(position), position, 0);
		Intent intent = Host.nextStartedActivity();
		board = Host.open(intent);
		target = board.findViewById(R.id.puzzle_target_view);
		tray = board.findViewById(R.id.container);
		return intent;
	}

	/**
	 * Placed pieces stay in the tray as GONE children, so this also finds a piece that is on the
	 * board. It fails the test when no tray child has the number.
	 */
	private DragPuzzle piece(int number) {
		for (int i = 0; i < tray.getChildCount(); i++) {
			DragPuzzle piece = (DragPuzzle) tray.getChildAt(i);
			if (piece.puzzleNumber == number) return piece;
		}
		throw new AssertionError("no piece " + number);
	}

	/**
	 * Window coordinates, the same space the decor view's touch events use.
	 */
	private int[] at(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		board.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Runs whatever the event posted to the main thread before the next event or assertion
		// reads the board.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** Drags a tray piece so that its body lands shiftX of a cell right of the cell's corner. */
	private void dropFromTray(int number, int cell, float shiftX) {
		DragPuzzle piece = piece(number);
		int size = target.puzzleSize;
		int[] from = at(piece);
		int[] board = at(target);
		// The piece is grabbed 2 px inside its corner and the same 2 px is added at the target.
		// Subtracting offset aims the piece's body, not its bitmap's corner, at shiftX of a cell
		// across and a quarter cell down. Example: cell 3 with 2 columns, size 100, shiftX 0.25
		// and offset (38, 0) ends the drag at board + (100 + 25 - 38 + 2, 100 + 25 - 0 + 2) =
		// board + (89, 127).
		drag(from[0] + 2, from[1] + 2,
				board[0] + (cell % target.cols) * size + (int) (shiftX * size) - piece.offset.x + 2,
				board[1] + (cell / target.cols) * size + size / 4 - piece.offset.y + 2);
	}

	private int[] cellCentre(int cell) {
		int[] board = at(target);
		int size = target.puzzleSize;
		return new int[] { board[0] + (cell % target.cols) * size + size / 2, board[1] + (cell / target.cols) * size + size / 2 };
	}

	/**
	 * Reads MainActivity's private mSoundPool by reflection, so renaming that field breaks this
	 * helper with NoSuchFieldException. The board is passed as the instance, so it must be a
	 * MainActivity.
	 */
	private boolean played(int sound) throws Exception {
		Field field = MainActivity.class.getDeclaredField("mSoundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(board)).wasResourcePlayed(sound);
	}

	@Test
	public void piecesOnTheirOwnCellsSolveTheLevel() throws Exception {
		open(0);
		assertEquals(4, tray.getChildCount());
		// Each drop lands a quarter cell in and a quarter cell down from the piece's own cell,
		// which is close enough to snap; the tray copy then hides.
		for (int number = 0; number < 4; number++) {
			dropFromTray(number, number, 0.25f);
			assertEquals(number, board.getIndexAt(number));
			assertEquals(View.GONE, piece(number).getVisibility());
		}
		assertTrue(played(R.raw.applause));
		assertEquals("Ułożono obrazek: Słońce",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.level)).getText().toString());
		assertTrue(board.isFinished());
		// Once the level is solved, moving a placed piece one cell to the right changes nothing.
		int[] from = cellCentre(0);
		drag(from[0], from[1], from[0] + target.puzzleSize, from[1]);
		assertEquals(0, board.getIndexAt(0));
		assertEquals(1, board.getIndexAt(1));
	}

	@Test
	public void dropsSnapToTheNearestFreeFittingCellElseGoBack() throws Exception {
		open(0);
		// With shiftX 0.6 a one-cell body lies 0.4 over cell 0 and 0.6 over cell 1, and the piece
		// lands in cell 1.
		dropFromTray(0, 0, 0.6f);
		assertEquals(0, board.getIndexAt(1));
		assertEquals(-1, board.getIndexAt(0));

		// a board piece moves to another cell
		int[] from = cellCentre(1);
		int[] to = cellCentre(0);
		// A third of a cell right of cell 0's centre is still inside cell 0, so the piece moves
		// there and cell 1 empties.
		drag(from[0], from[1], to[0] + target.puzzleSize / 3, to[1]);
		assertEquals(0, board.getIndexAt(0));
		assertEquals(-1, board.getIndexAt(1));

		// a drag from the board cut short by a pause leaves the piece in its cell
		touch(MotionEvent.ACTION_DOWN, to[0], to[1]);
		// The pause comes between the down and the up, so the board must drop the drag and keep
		// the piece where it was.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(board);
		assertEquals(0, board.getIndexAt(0));
		assertEquals(View.VISIBLE, target.getChildAt(0).getVisibility());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(board);

		// CORNER_90 has a flat left edge against the right tab of piece 0
		dropFromTray(2, 1, 0.25f);
		assertEquals(-1, board.getIndexAt(1));
		assertEquals(View.VISIBLE, piece(2).getVisibility());
		// an occupied cell
		dropFromTray(1, 0, 0.25f);
		assertEquals(0, board.getIndexAt(0));
		assertEquals(View.VISIBLE, piece(1).getVisibility());

		// dropped on the tray, and dropped on nothing, a tray piece goes back
		int[] start = at(piece(3));
		drag(start[0] + 2, start[1] + 2, start[0] + 10, start[1] + 10);
		assertEquals(View.VISIBLE, piece(3).getVisibility());
		View root = board.getWindow().getDecorView();
		// The window's bottom-right corner lies off both the board and the tray.
		drag(start[0] + 2, start[1] + 2, root.getWidth() - 2, root.getHeight() - 2);
		assertEquals(View.VISIBLE, piece(3).getVisibility());

		// a board piece dragged off the board goes back to the tray
		drag(to[0], to[1], root.getWidth() - 2, root.getHeight() - 2);
		assertEquals(-1, board.getIndexAt(0));
		assertEquals(View.VISIBLE, piece(0).getVisibility());
		// Placed pieces are children of the target view, so an empty target means none is left on
		// the board.
		assertEquals(0, target.getChildCount());
	}

	@Test
	public void previewScrollAndBackControls() throws Exception {
		open(1);
		ImageView preview = board.findViewById(R.id.preview);
		View previewButton = board.findViewById(R.id.prev_button);
		previewButton.performClick();
		assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		assertTrue(previewButton.isSelected());
		previewButton.performClick();
		assertNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		assertFalse(previewButton.isSelected());

		board.findViewById(R.id.down_button).performClick();
		int down = tray.getScrollY();
		assertTrue(down > 0);
		board.findViewById(R.id.up_button).performClick();
		assertEquals(0, tray.getScrollY());

		board.findViewById(R.id.back_button).performClick();
		assertTrue(board.isFinishing());
	}

	@Test
	public void missingPieceFileShowsTheErrorDialogWhoseOkClosesTheBoard() throws Exception {
		// The same intent is started again after one piece file is deleted, so the missing file is
		// the only difference between the two boards.
		Intent intent = open(0);
		assertTrue(new File(Host.sd("puzzle"), "level1_3.jpg").delete());
		PuzzleBoard broken = Host.open(intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(broken.getString(R.string.error_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(broken.isFinishing());
	}
}
