/*
 * Cuts a bitmap into rows × cols jigsaw pieces and renders each piece as a bitmap with its tabs
 * and bevel. The constructor scales the source to a whole multiple of the cell size and keeps it
 * as an RGBA Mat. generatePuzzleBitmap picks the piece's edge shape from its grid position, gets a
 * mask and body rectangle from PuzzleMaskGenerator, crops the image around the cell, clears masked
 * pixels, blends a bevel through PuzzleDecorator and composites the result. One
 * PuzzleDecoratorCache is shared by every piece this generator renders.
 */
package pl.quanenex.kubus.gry2.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;

import pl.quanenex.kubus.gry2.common.AddOns;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape.PuzzleEdgeShape;

public class PuzzleGenerator {

	Context context;
	PuzzleMaskGenerator puzzleMaskGenerator;
	PuzzleDecoratorCache decoratorCache;
	Size puzzleMainSize;
	Mat image;
	int rows, cols;

	public PuzzleGenerator(Context context, Bitmap bitmap, int rows, int cols) {
		// Defaults to a square target whose side comes from AddOns.getAllowedBitmapSize.
		this(context, bitmap, new Size(AddOns.getAllowedBitmapSize(context), AddOns.getAllowedBitmapSize(context)), rows, cols);
	}

	public PuzzleGenerator(Context context, Bitmap bitmap, Size size, int rows, int cols) {
		this.context = context;
		this.rows = rows;
		this.cols = cols;

		// Cell size is floored, e.g. a 1000-pixel width over 3 columns gives 333, so the image is
		// scaled to 999 wide and every cell has the same integer size.
		int main_width = (int) Math.floor(size.width / cols);
		int main_height = (int) Math.floor(size.height / rows);
		puzzleMainSize = new Size(main_width, main_height);

		puzzleMaskGenerator = new PuzzleMaskGenerator(context);
		decoratorCache = new PuzzleDecoratorCache();

		// create matrix from bitmap
		image = new Mat(size, CvType.CV_8UC4);
		bitmap = Bitmap.createScaledBitmap(bitmap, main_width*cols, main_height*rows, true);
		Utils.bitmapToMat(bitmap, image);
	}

	/**
	 * Pieces are numbered row by row from 0; an IOException from the mask or bevel step is printed
	 * rather than thrown.
	 */
	public Bitmap generatePuzzleBitmap(int puzzle) {
		Mat mask = new Mat();
		Rect roi = new Rect();
		PuzzleShape shape = puzzleTypeForPuzzle(puzzle, rows, cols);

		try {
			mask = puzzleMaskGenerator.getMask(roi, puzzle, puzzleMainSize, shape);
		} catch (IOException e) {
				e.printStackTrace();
		}

		// Example: with 4 columns, piece 6 is row 1, column 2.
		int row = puzzle / cols;
		int col = puzzle - (row * cols);
		// The crop origin is the cell's corner minus the body's offset inside the mask, so tabs
		// reaching into neighbouring cells are included, and the crop takes the mask's size; this
		// relies on roi holding that offset and the body size once getMask returns.
		Rect r = new Rect(roi.width * col - roi.x, roi.height * row - roi.y, mask.cols(), mask.rows());

		// get puzzle from image
		Mat puzzle_mat = image.submat(r).clone();

		// apply mask to matrix
		double[] clean = { 0, 0, 0, 0 };

		for (int y = 0; y < puzzle_mat.rows(); y++) {
			for (int x = 0; x < puzzle_mat.cols(); x++) {
				// Pixels whose mask value is nonzero become fully transparent black.
				if (mask.get(y, x)[0] != 0) {
					puzzle_mat.put(y, x, clean);
				} else {
					puzzle_mat.put(y, x, puzzle_mat.get(y, x));
				}
			}
		}

		// roi tells the decorator where the body lies inside the cropped piece.
		PuzzleDecorator puzzleDecorator = new PuzzleDecorator(context, shape, roi, decoratorCache);
		Mat bevel = null;
		try {
			bevel = puzzleDecorator.getBevelMat(new Size(puzzle_mat.cols(), puzzle_mat
					.rows()), puzzle_mat);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// back to bitmap
		Bitmap puzzle_bmp = Bitmap.createBitmap(puzzle_mat.cols(), puzzle_mat.rows(), Bitmap.Config.ARGB_8888);
		Bitmap bevel_bmp = Bitmap.createBitmap(puzzle_mat.cols(), puzzle_mat.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(puzzle_mat, puzzle_bmp);
		Utils.matToBitmap(bevel, bevel_bmp);
		
		// The bevel bitmap is drawn over the piece that already has the bevel blended in.
		return overlay(puzzle_bmp, bevel_bmp);
	}
	
	/**
	 * Corners get fixed shapes; other border pieces alternate between two edge shapes by column
	 * parity on the top and bottom rows and by row parity on the side columns; inner pieces form a
	 * checkerboard, MIDDLE_0 where row and column parity match and MIDDLE_90 otherwise, e.g. row
	 * 1, column 2 gives MIDDLE_90. With a single column the col == 0 test is checked first, so end
	 * pieces become CORNER_0 or CORNER_90.
	 */
	public static PuzzleShape puzzleTypeForPuzzle(int puzzle, int _rows, int _cols) {
		int row = puzzle / _cols;
		int col = puzzle - (row * _cols);
		
		if (row == 0) {
			if (col == 0) {
				return PuzzleShape.CORNER_0;
			} else if (col == _cols - 1) {
				return PuzzleShape.CORNER_270;
			} else if ((col & 1) != 0) {
				return PuzzleShape.EDGE_LEFT_0;
			} else {
				return PuzzleShape.EDGE_RIGHT_0;
			}
		} else if (row == _rows - 1) {
			if (col == 0) {
				return PuzzleShape.CORNER_90;
			} else if (col == _cols - 1) {
				return PuzzleShape.CORNER_180;
			} else if ((col & 1) != 0) {
				return PuzzleShape.EDGE_RIGHT_180;
			} else {
				return PuzzleShape.EDGE_LEFT_180;
			}
		} else if (col == 0) {
			if ((row & 1) != 0) {
				return PuzzleShape.EDGE_RIGHT_90;
			} else {
				return PuzzleShape.EDGE_LEFT_90;
			}
		} else if (col == _cols - 1) {
			if ((row & 1) != 0) {
				return PuzzleShape.EDGE_LEFT_270;
			} else {
				return PuzzleShape.EDGE_RIGHT_270;
			}
		} else {
			if (((row & 1) != 0) && ((col & 1) != 0)) {
				return PuzzleShape.MIDDLE_0;
			} else if (((row & 1) == 0) && ((col & 1) == 0)) {
				return PuzzleShape.MIDDLE_0;
			} else {
				return PuzzleShape.MIDDLE_90;
			}
		}
	}
	
	/**
	 * The result takes bmp1's size; bmp2 is drawn second at the origin with a null paint, so it
	 * lands on top through its own alpha.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, new Matrix(), null);
	    return bmOverlay;
	}

	/**
	 * Cell size without tabs, as computed in the constructor.
	 */
	public int getPuzzleHeight() {
		return (int) puzzleMainSize.height;
	}

	public int getPuzzleWidth() {
		return (int) puzzleMainSize.width;
	}

	/**
	 * Body offset inside the piece bitmap: 150/400 of the cell's height for a top tab and of its
	 * width for a left tab, e.g. 150 px for a 400 px cell, otherwise 0.
	 */
	public Point getPuzzleOffset(int puzzle) {
		PuzzleShape shape = puzzleTypeForPuzzle(puzzle, rows, cols);
		int x = 0;
		int y = 0;

		if (shape.top() == PuzzleEdgeShape.TAB) {
			y = (int) Math.round(puzzleMainSize.height * 150f / 400f);
		}

		if (shape.left() == PuzzleEdgeShape.TAB) {
			x = (int) Math.round(puzzleMainSize.width * 150f / 400f);
		}

		return new Point(x, y);
	}

}
