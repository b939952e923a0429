/*
 * Checks PuzzleGenerator's shapes and bitmaps. On a 4x4 grid each cell gets the expected corner,
 * edge or middle shape, and every shared edge pairs a tab with a blank. On a 400x400 image each
 * piece is a 100-pixel cell widened by 38 pixels per tab, and getPuzzleOffset gives the body's
 * place inside the bitmap.
 */
package pl.quanenex.kubus.gry2.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.quanenex.kubus.gry2.puzzle.PuzzleShape.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;

import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape.PuzzleEdgeShape;

@RunWith(RobolectricTestRunner.class)
public class PuzzleGeneratorTest {

	@Test
	public void shapesFollowTheGridAndEveryNeighbourPairFits() {
		PuzzleShape[] expected = {
				CORNER_0, EDGE_LEFT_0, EDGE_RIGHT_0, CORNER_270,
				EDGE_RIGHT_90, MIDDLE_0, MIDDLE_90, EDGE_LEFT_270,
				EDGE_LEFT_90, MIDDLE_90, MIDDLE_0, EDGE_RIGHT_270,
				CORNER_90, EDGE_RIGHT_180, EDGE_LEFT_180, CORNER_180 };
		for (int i = 0; i < 16; i++) {
			assertEquals(expected[i], PuzzleGenerator.puzzleTypeForPuzzle(i, 4, 4));
		}
		// Right edges are matched with the next cell's left edge except in the last column, and
		// bottom edges with the cell below except in the last row.
		for (int i = 0; i < 16; i++) {
			if (i % 4 < 3) assertFits(expected[i].right(), expected[i + 1].left());
			if (i < 12) assertFits(expected[i].bottom(), expected[i + 4].top());
		}
	}

	private void assertFits(PuzzleEdgeShape a, PuzzleEdgeShape b) {
		assertTrue(a + "/" + b, a == PuzzleEdgeShape.TAB && b == PuzzleEdgeShape.BLANK
				|| a == PuzzleEdgeShape.BLANK && b == PuzzleEdgeShape.TAB);
	}

	private boolean transparent(Bitmap piece, int x, int y) {
		return Color.alpha(piece.getPixel(x, y)) == 0;
	}

	@Test
	public void piecesGrowByTheirTabsAndAreCutByMasks() {
		// The native OpenCV library must be loaded before any piece is cut.
		assertTrue(OpenCVLoader.initDebug());
		Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		PuzzleGenerator generator = new PuzzleGenerator(Host.app(), image, new Size(400, 400), 4, 4);
		assertEquals(100, generator.getPuzzleHeight());

		// CORNER_0: a tab on the right, a blank at the bottom
		Bitmap corner = generator.generatePuzzleBitmap(0);
		// 138 is 100 for the cell plus 38 for the right tab; there is no tab on the left or top,
		// so the offset is (0, 0).
		assertEquals(138, corner.getWidth());
		assertEquals(100, corner.getHeight());
		assertEquals(new Point(0, 0), generator.getPuzzleOffset(0));
		// The image is kept inside the body and inside the tab. It is cleared beside the tab and
		// in the bottom blank, while the bottom-left corner next to the blank stays.
		assertTrue(!transparent(corner, 50, 30));
		assertTrue(!transparent(corner, 119, 50));
		assertTrue(transparent(corner, 136, 5));
		assertTrue(transparent(corner, 50, 81));
		assertTrue(!transparent(corner, 5, 95));

		// MIDDLE_0: tabs left and right; EDGE_RIGHT_90: tabs on top and bottom
		assertEquals(176, generator.generatePuzzleBitmap(5).getWidth());
		assertEquals(new Point(38, 0), generator.getPuzzleOffset(5));
		Bitmap edge = generator.generatePuzzleBitmap(4);
		assertEquals(100, edge.getWidth());
		assertEquals(176, edge.getHeight());
		assertEquals(new Point(0, 38), generator.getPuzzleOffset(4));
		assertTrue(transparent(edge, 5, 2));
		assertTrue(!transparent(edge, 50, 19));

		// cells 200 wide and 100 high: the top tab's offset follows the height
		assertEquals(new Point(0, 38), new PuzzleGenerator(Host.app(), image, new Size(400, 400), 4, 2).getPuzzleOffset(2));
	}
}
