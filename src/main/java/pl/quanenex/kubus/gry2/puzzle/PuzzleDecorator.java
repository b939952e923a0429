/*
 * Builds a four-channel bevel overlay for one puzzle piece and alpha-blends it into the piece's
 * pixels. The constructor fixes the context, the piece's edge shape, the body rectangle inside the
 * piece image and an optional cache. getBevelMat fills a zeroed RGBA matrix one side at a time
 * (top, left, bottom, right), choosing a bevel drawable per edge type and adding it, scaled, into
 * a strip through addBevelToMat. The finished bevel goes into the cache under the shape, is
 * blended into puzzleMat in place, and is returned, so the caller ends up with both the bevel and
 * the modified piece.
 */
package pl.quanenex.kubus.gry2.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import pl.quanenex.kubus.gry2.R;

public class PuzzleDecorator {

	Context context;
	PuzzleShape shape;
	Rect puzzleRoi;
	PuzzleDecoratorCache cache;
	
	/**
	 * mainSize must equal puzzleMat's size, since the blend loop reads bevelMat at every puzzleMat
	 * pixel; puzzleRoi gives where the body sits so the side strips line up with it.
	 */
	public Mat getBevelMat(Size mainSize, Mat puzzleMat) throws IOException {

		Mat bevelMat = Mat.zeros((int)mainSize.height, (int)mainSize.width, CvType.CV_8UC4);

		int resId;
		Rect bevelRoi;
		
		// add top side
		switch(shape.top()) {
		case TAB:
			resId = R.drawable.bevel_tab_0;
			bevelRoi = new Rect(puzzleRoi.x, 0, puzzleRoi.width, 0);
			// Tab and blank strips are 155/400 of the body height, e.g. 155 rows for a 400-row
			// body, while a flat edge gets only 5/400, about 5 rows.
			bevelRoi.height = Math.round(puzzleRoi.height * 155f / 400f);
			break;
		case BLANK:
			resId = R.drawable.bevel_blank_180;
			bevelRoi = new Rect(puzzleRoi.x, 0, puzzleRoi.width, 0);
			bevelRoi.height = Math.round(puzzleRoi.height * 155f / 400f);
			break;
		default:
			resId = R.drawable.bevel_flat_top;	
			bevelRoi = new Rect(puzzleRoi.x, 0, puzzleRoi.width, 0);
			bevelRoi.height = Math.round(puzzleRoi.height * 5f / 400f);
			break;
		}
		
		// submat is a view into bevelMat, so addBevelToMat writes straight into the overlay.
		Mat roiMat = bevelMat.submat(bevelRoi);
		addBevelToMat(resId, roiMat);


		// add left side
		switch(shape.left()) {
		case TAB:
			resId = R.drawable.bevel_tab_90;
			bevelRoi = new Rect(0, puzzleRoi.y, 0, puzzleRoi.height);
			bevelRoi.width = Math.round(puzzleRoi.width * 155f / 400f);
			break;
		case BLANK:
			resId = R.drawable.bevel_blank_270;			
			bevelRoi = new Rect(0, puzzleRoi.y, 0, puzzleRoi.height);
			bevelRoi.width = Math.round(puzzleRoi.width * 155f / 400f);
			break;
		default:
			resId = R.drawable.bevel_flat_left;	
			bevelRoi = new Rect(0, puzzleRoi.y, 0, puzzleRoi.height);
			// Flat left and right strips use 6/400 of the body width, unlike the 5/400 used for
			// flat top and bottom.
			bevelRoi.width = Math.round(puzzleRoi.width * 6f / 400f);
			break;
		}	
		
		roiMat = bevelMat.submat(bevelRoi);
		addBevelToMat(resId, roiMat);

		
		// add bottom side
		switch(shape.bottom()) {
		case TAB:
			resId = R.drawable.bevel_tab_180;
			
			bevelRoi = new Rect(puzzleRoi.x, 0, puzzleRoi.width, 0);
			bevelRoi.height = Math.round(puzzleRoi.height * 155f / 400f);
			// The bottom strip is anchored to the last rows of the piece, e.g. a 555-row piece
			// with a 155-row strip starts at y 400.
			bevelRoi.y = (int) (mainSize.height - bevelRoi.height);
			break;
		case BLANK:
			resId = R.drawable.bevel_blank_0;
			bevelRoi = new Rect(puzzleRoi.x, 0, puzzleRoi.width, 0);
			bevelRoi.height = Math.round(puzzleRoi.height * 155f / 400f);
			bevelRoi.y = (int) (mainSize.height - bevelRoi.height);
			break;
		default:
			resId = R.drawable.bevel_flat_bottom;
			bevelRoi = new Rect(puzzleRoi.x, 0, puzzleRoi.width, 0);
			bevelRoi.height = Math.round(puzzleRoi.height * 5f / 400f);
			bevelRoi.y = (int) (mainSize.height - bevelRoi.height);
			break;
		}		
		
		roiMat = bevelMat.submat(bevelRoi);
		addBevelToMat(resId, roiMat);

		
		// add right side
		switch(shape.right()) {
		case TAB:
			resId = R.drawable.bevel_tab_270;
			bevelRoi = new Rect(0, puzzleRoi.y, 0, puzzleRoi.height);
			bevelRoi.width = Math.round(puzzleRoi.width * 155f / 400f);
			// The right strip is likewise anchored so it ends at the piece's right edge.
			bevelRoi.x = (int) (mainSize.width - bevelRoi.width);
			break;
		case BLANK:
			resId = R.drawable.bevel_blank_90;
			bevelRoi = new Rect(0, puzzleRoi.y, 0, puzzleRoi.height);
			bevelRoi.width = Math.round(puzzleRoi.width * 155f / 400f);
			bevelRoi.x = (int) (mainSize.width - bevelRoi.width);
			break;
		default:
			resId = R.drawable.bevel_flat_right;	
			bevelRoi = new Rect(0, puzzleRoi.y, 0, puzzleRoi.height);
			bevelRoi.width = Math.round(puzzleRoi.width * 6f / 400f);
			bevelRoi.x = (int) (mainSize.width - bevelRoi.width);
			break;
		}

		roiMat = bevelMat.submat(bevelRoi);
		addBevelToMat(resId, roiMat);
		

		// The cache gets bevelMat before the blend below, which only changes puzzleMat, so the
		// stored matrix holds just the bevel.
		if(cache != null) {
			cache.setBevelMat(shape, bevelMat);
		}

		// alpha-blend the bevel over the puzzle piece
		for(int y = 0; y < puzzleMat.rows(); y++) {
			for(int x = 0; x < puzzleMat.cols(); x++) {
				double[] bevel = bevelMat.get(y, x);
				
				// Fully transparent bevel pixels leave the piece pixel untouched.
				if(bevel[3] != 0) {
					double[] puzzle = puzzleMat.get(y, x);
					
					// Example: bevel alpha 51 gives 0.2, so each colour channel becomes 20% bevel
					// plus 80% piece.
					double alpha = bevel[3] / 255f;
					
					puzzle[0] = Math.min(bevel[0] * alpha + puzzle[0] * (1 - alpha), 255);
					puzzle[1] = Math.min(bevel[1] * alpha + puzzle[1] * (1 - alpha), 255);
					puzzle[2] = Math.min(bevel[2] * alpha + puzzle[2] * (1 - alpha), 255);
					// Alpha is the bevel alpha plus the piece alpha scaled by (1 - alpha), capped
					// at 255; e.g. 51 over 255 gives 51 + 204 = 255.
					puzzle[3] = Math.min(bevel[3] + puzzle[3] * (1 - alpha), 255);

					puzzleMat.put(y, x, puzzle);
				}
			}
		}	

		return bevelMat;
	}
	
	
	/**
	 * resId must be a bitmap drawable, or the cast to BitmapDrawable fails; the bitmap is
	 * converted to RGBA and stretched to the region's size whatever its own aspect ratio.
	 */
	private void addBevelToMat(int resId, Mat roiMat) throws IOException {
		Drawable d = context.getResources().getDrawable(resId);
		Bitmap bmp = ((BitmapDrawable)d).getBitmap();

		Size bevelSize = new Size(roiMat.cols(), roiMat.rows());

		Mat res = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
		Utils.bitmapToMat(bmp, res);

		Imgproc.resize(res, res, bevelSize);

		// Core.add saturates 8-bit values at 255, so where two side strips overlap their bevels
		// sum without wrapping around.
		Core.add(roiMat, res, roiMat);
	}
	
	public PuzzleDecorator(Context context, PuzzleShape shape, Rect puzzleRoi, PuzzleDecoratorCache cache) {
		this.context = context;
		this.shape = shape;
		this.puzzleRoi = puzzleRoi;
		this.cache = cache;
	}
	
	
	
}
