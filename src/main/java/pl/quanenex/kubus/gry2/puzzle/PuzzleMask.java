/*
 * Builds a single-channel mask for one puzzle piece whose body has size mainSize and whose four
 * edges are each FLAT, TAB or BLANK. generatePuzzleMask first works out the mask size and one
 * region per edge: a tab grows the mask outward by 150/400 of the body dimension, while a blank
 * takes the same strip inside the body. It then lets addTopShape, addLeftShape, addBottomShape and
 * addRightShape stamp each non-flat edge's shape, loaded from a drawable and resized, into its
 * region of a zeroed mask. The body rectangle is reported back through the mainMaskRoi argument.
 */
package pl.quanenex.kubus.gry2.puzzle;

import android.content.Context;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape.PuzzleEdgeShape;

public class PuzzleMask {

	Context context;
	Size mainSize;
	PuzzleShape info; 
	PuzzleMaskCache cache;
	
	/**
	 * Sides are handled in the order top, left, bottom, right because later regions use the
	 * offsets and grown size set by earlier ones; e.g. a 400×400 body with top and left tabs gives
	 * 150-pixel strips, a 550×550 mask and a body at (150, 150).
	 */
	public Mat generatePuzzleMask(Rect mainMaskRoi) throws IOException {		
		Rect topTabRoi;
		Rect leftTabRoi;
		Rect bottomTabRoi;
		Rect rightTabRoi;

		// A new Size, so growing maskSize leaves mainSize unchanged.
		Size maskSize = new Size(mainSize.width, mainSize.height);

		Rect maskRoi = new Rect(0, 0, (int)maskSize.width, (int)maskSize.height);

		// top side
		topTabRoi = new Rect(0, 0, 0, 0);
		switch(info.top()) {
		case TAB:
		case BLANK:
			topTabRoi.width = (int) mainSize.width;
			// The strip is sized for both tabs and blanks, but only a tab grows the mask; a
			// blank's strip stays at y 0 over the body's top rows.
			topTabRoi.height = (int) Math.round(mainSize.height * 150f / 400f);
			break;
		}
		switch(info.top()) {
		case TAB:
			maskSize.height += topTabRoi.height;
			// The body moves down by the tab height.
			maskRoi.y = topTabRoi.height;
			break;
		}

		// left side
		leftTabRoi = new Rect(0, 0, 0, 0);
		switch(info.left()) {
		case TAB:
		case BLANK:
			leftTabRoi.width = (int) Math.round(mainSize.width * 150f / 400f);
			leftTabRoi.height = (int) mainSize.height;

			// Starts at the body's top, below any top tab.
			leftTabRoi.y = maskRoi.y;
			break;
		}
		switch(info.left()) {
		case TAB:
			maskSize.width += leftTabRoi.width;
			maskRoi.x = leftTabRoi.width;
			// A left tab shifts the body and the already placed top strip right by the tab width.
			topTabRoi.x = leftTabRoi.width;
			break;
		}

		// bottom side
		bottomTabRoi = new Rect(0, 0, 0, 0);
		switch(info.bottom()) {
		case TAB:
		case BLANK:
			bottomTabRoi.width = (int) mainSize.width;
			bottomTabRoi.height = (int) Math.round(mainSize.height * 150f / 400f);

			bottomTabRoi.x = maskRoi.x;
			// For a blank this puts the strip over the body's last rows; a tab recomputes it after
			// the mask grows, e.g. 550 rows becoming 700 puts the strip at y 550.
			bottomTabRoi.y = (int) (maskSize.height - bottomTabRoi.height);
			break;
		}

		switch(info.bottom()) {
		case TAB:
			maskSize.height += bottomTabRoi.height;
			bottomTabRoi.y = (int) (maskSize.height - bottomTabRoi.height);
			break;
		}

		// right side
		rightTabRoi = new Rect(0, 0, 0, 0);
		switch(info.right()) {
		case TAB:
		case BLANK:
			rightTabRoi.width = (int) Math.round(mainSize.width * 150f / 400f);
			rightTabRoi.height = (int) mainSize.height;

			// Same rule as the bottom: a blank's strip covers the body's last columns, while a
			// tab's strip moves to the new right edge once the mask has grown.
			rightTabRoi.x = (int) (maskSize.width - rightTabRoi.width);
			rightTabRoi.y = maskRoi.y;
			break;
		}


		switch(info.right()) {
		case TAB:
			maskSize.width += rightTabRoi.width;
			rightTabRoi.x = (int) (maskSize.width - rightTabRoi.width);
			break;
		}

		// Only the body rectangle is reported back, and its width and height always equal
		// mainSize; a null argument skips this.
		if(mainMaskRoi != null) {
			mainMaskRoi.x = maskRoi.x;
			mainMaskRoi.y = maskRoi.y;
			mainMaskRoi.width = maskRoi.width;
			mainMaskRoi.height = maskRoi.height;
		}

		// single-channel mask
		Mat mask = Mat.zeros((int)maskSize.height, (int)maskSize.width, CvType.CV_8UC1);

		// add top side
		if(info.top() != PuzzleEdgeShape.FLAT) {
			// Each submat is a view, so shapes stamped into it land in mask, which starts as all
			// zeros.
			Mat maskRoiMat = mask.submat(topTabRoi);
			addTopShape(info.top(), maskRoiMat);
		}

		// add left side
		if(info.left() != PuzzleEdgeShape.FLAT) {
			Mat maskRoiMat = mask.submat(leftTabRoi);
			addLeftShape(info.left(), maskRoiMat);
		}

		// add bottom side
		if(info.bottom() != PuzzleEdgeShape.FLAT) {
			Mat maskRoiMat = mask.submat(bottomTabRoi);
			addBottomShape(info.bottom(), maskRoiMat);
		}

		// add right side
		if(info.right() != PuzzleEdgeShape.FLAT) {
			Mat maskRoiMat = mask.submat(rightTabRoi);
			addRightShape(info.right(), maskRoiMat);
		}

		return mask;
	}

	/**
	 * Loads a drawable, stretches it to the region and sets 255 where a TAB template pixel is
	 * nonzero; a BLANK loads the other drawable and sets 255 where its pixel is zero. Pixels not
	 * hit keep their value, so overlapping regions combine.
	 */
	private void addRightShape(PuzzleEdgeShape shape, Mat mask) throws IOException {
		if(shape != PuzzleEdgeShape.FLAT) {

			Size shapeSize = new Size(mask.cols(), mask.rows());

			int resId;

			if(shape == PuzzleEdgeShape.TAB) {
				resId = R.drawable.puzzle_tab_270;
			}else {
				resId = R.drawable.puzzle_tab_90;
			}

			// Only the first channel is read below; both matrices are released at the end to free
			// their native memory.
			Mat originalMat = Utils.loadResource(context, resId);
			Mat resizedMat = new Mat();

			Imgproc.resize(originalMat, resizedMat, shapeSize);

			double[] tab = { 255 };
			double v;

			for(int y = 0; y < mask.rows(); y++) {
				for(int x = 0; x < mask.cols(); x++) {
					v = resizedMat.get(y, x)[0];
					if(
							v != 0 && shape == PuzzleEdgeShape.TAB
							) {
						mask.put(y, x, tab);
					}else if(
							v == 0 && shape == PuzzleEdgeShape.BLANK
							) mask.put(y, x, tab);
				}
			}
			originalMat.release();
			resizedMat.release();
		}
	}

	/**
	 * Same steps as addRightShape, with puzzle_tab_0 for a tab and puzzle_tab_180 for a blank.
	 */
	private void addTopShape(PuzzleEdgeShape shape, Mat mask) throws IOException {
		if(shape != PuzzleEdgeShape.FLAT) {

			Size shapeSize = new Size(mask.cols(), mask.rows());

			int resId;

			if(shape == PuzzleEdgeShape.TAB) {
				resId = R.drawable.puzzle_tab_0;
			}else {
				resId = R.drawable.puzzle_tab_180;
			}

			Mat originalMat = Utils.loadResource(context, resId);
			Mat resizedMat = new Mat();

			Imgproc.resize(originalMat, resizedMat, shapeSize);

			double[] tab = { 255 };
			double v;

			for(int y = 0; y < mask.rows(); y++) {
				for(int x = 0; x < mask.cols(); x++) {
					v = resizedMat.get(y, x)[0];
					if(
							v != 0 && shape == PuzzleEdgeShape.TAB
							) {
						mask.put(y, x, tab);
					}else if(
							v == 0 && shape == PuzzleEdgeShape.BLANK
							) mask.put(y, x, tab);
				}
			}
			originalMat.release();
			resizedMat.release();
		}
	}

	/**
	 * Uses puzzle_tab_180 for a tab and puzzle_tab_0 for a blank, the reverse of addTopShape.
	 */
	private void addBottomShape(PuzzleEdgeShape shape, Mat mask) throws IOException {
		if(shape != PuzzleEdgeShape.FLAT) {

			Size shapeSize = new Size(mask.cols(), mask.rows());

			int resId;

			if(shape == PuzzleEdgeShape.TAB) {
				resId = R.drawable.puzzle_tab_180;
			}else {
				resId = R.drawable.puzzle_tab_0;
			}

			Mat originalMat = Utils.loadResource(context, resId);
			Mat resizedMat = new Mat();

			Imgproc.resize(originalMat, resizedMat, shapeSize);

			double[] tab = { 255 };
			double v;

			for(int y = 0; y < mask.rows(); y++) {
				for(int x = 0; x < mask.cols(); x++) {
					v = resizedMat.get(y, x)[0];
					if(
							v != 0 && shape == PuzzleEdgeShape.TAB
							) {
						mask.put(y, x, tab);
					}else if(
							v == 0 && shape == PuzzleEdgeShape.BLANK
							) mask.put(y, x, tab);
				}
			}
			originalMat.release();
			resizedMat.release();
		}
	}

	/**
	 * Uses puzzle_tab_90 for a tab and puzzle_tab_270 for a blank, the reverse of addRightShape.
	 */
	private void addLeftShape(PuzzleEdgeShape shape, Mat mask) throws IOException {
		if(shape != PuzzleEdgeShape.FLAT) {

			Size shapeSize = new Size(mask.cols(), mask.rows());

			int resId;

			if(shape == PuzzleEdgeShape.TAB) {
				resId = R.drawable.puzzle_tab_90;
			}else {
				resId = R.drawable.puzzle_tab_270;
			}

			Mat originalMat = Utils.loadResource(context, resId);
			Mat resizedMat = new Mat();

			Imgproc.resize(originalMat, resizedMat, shapeSize);

			double[] tab = { 255 };
			double v;

			for(int y = 0; y < mask.rows(); y++) {
				for(int x = 0; x < mask.cols(); x++) {
					v = resizedMat.get(y, x)[0];
					if(
							v != 0 && shape == PuzzleEdgeShape.TAB
							) {
						mask.put(y, x, tab);
					}else if(
							v == 0 && shape == PuzzleEdgeShape.BLANK
							) mask.put(y, x, tab);
				}
			}
			originalMat.release();
			resizedMat.release();
		}
	}

	/**
	 * mainSize is the body size without tabs; generatePuzzleMask copies it before growing the
	 * mask.
	 */
	public PuzzleMask(Context context, Size mainSize, PuzzleShape info, PuzzleMaskCache cache) {
		this.context = context;
		this.mainSize = mainSize;
		this.info = info;
		this.cache = cache;
	}



}
