/*
 * Hosts the puzzle pieces placed on a board grid as absolutely positioned ImageViews, and acts
 * both as the source pieces are dragged out of and the target they are dropped into. Each entry of
 * dragElements lines up by index with the child view at the same index, so every add or remove has
 * to touch both. A drag starts in dragFromSource, which picks the piece under the touch, hides its
 * view, clears its cell in the PuzzleBoard grid and records the index in chooseIndex and the cell
 * in sourceCell. The drag then ends in onSourceDrop, onDrop, onDragSuccess, onDragFailure or
 * onDragForceEnd, which either commit the piece to a new cell or restore it. Drops are first
 * snapped by adjustPuzzleToGrid, which stores the chosen cell in currentCell, and only then
 * checked by validateMovement, which also writes the piece into the activity's grid when its edges
 * fit. The view must be created with a PuzzleBoard context, and init must be called before any
 * touch.
 */
package pl.quanenex.kubus.gry2.drag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.activity.PuzzleBoard;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape;

public class PuzzleTargetView extends AbsoluteLayout implements DragSource, DragTarget, Animation.AnimationListener {

    /**
     * Threshold used by isFull; once dragElements reaches this count, an incrementing occupy
     * message fires onFull.
     */
    protected final int SOURCE_MAX_ELEMENTS = 100;
    /**
     * Parallel to the child views: element i is drawn by getChildAt(i), so a removal must go
     * through both this list and removeViewFromContainer with the same index.
     */
    protected ArrayList<DragElement> dragElements = new ArrayList<DragElement>();
    protected SourceStageListener sourceStageListener = null;
    protected OccupyListener occupyListener = null;
    protected SourceClickListener sourceDragLongClickListener = null;

    /**
     * Pixel side of one grid cell, and the divisor for every pixel-to-cell conversion; set by
     * init.
     */
    int puzzleSize;
    int cols;
    int rows;
    /**
     * Cell chosen by the last adjustPuzzleToGrid call and read right after by validateMovement, so
     * every drop path must snap before it validates.
     */
    int currentCell;
    /**
     * Cell the dragged piece came from, set in dragFromSource and used to put the piece back into
     * the grid when a drag is forced to end or a same-view drop is rejected.
     */
    int sourceCell;
    
    /**
     * Index of the element currently being dragged, or -1
     */

    private int chooseIndex = -1;

    /**
     * Layout from where the dragging will be done (other that this list)
     */

    ViewGroup dragingLayout = null;

    /**
     * Drag view of the last drop or grow animation, kept so that onAnimationEnd and the grow
     * listener can reach it after the call has returned.
     */
    DragView dragView = null;

    /**
     * Scale the drop maths compares against the drag element's own bitmap scale; it starts at 1.0.
     */
    protected float dragViewScale = 1.0f;

    public PuzzleTargetView(Context context) {
        super(context);
    }

    public PuzzleTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDragingLayout(ViewGroup secondWindow) {
        dragingLayout = secondWindow;
    }

    /**
     * Must run before any drag: cols and puzzleSize feed the integer division in pointToGridCell
     * and the snapping in adjustPuzzleToGrid, and a puzzleSize of zero would make pointToGridCell
     * throw ArithmeticException.
     */
    public void init(int cols, int rows, int puzzleSize) {
        this.cols = cols;
        this.rows = rows;
        this.puzzleSize = puzzleSize;
    }

    @Override
    public boolean isEmpty() {
        return dragElements.size() > 0 ? false : true;
    }

    public View getView() {
        return this;
    }

    /**
     * Ignores its argument and removes the element at chooseIndex, so it acts only while a drag
     * started here is in progress; with chooseIndex at -1 it does nothing.
     */
    public void removeDragElement(DragElement dragElement) {
        if (chooseIndex >= 0) {
            dragElements.remove(chooseIndex);
        }
    }

    @Override
    public DragElement dragFromSource(float x, float y) {
        // Once the activity reports the game finished, no piece can be picked up.
        PuzzleBoard activity = (PuzzleBoard) this.getContext();
        if ( activity.isFinished() )
        	return null;
    	int chooseIndex = -1;
        int gridCell = this.pointToGridCell((int) x, (int) y); 

        // The lookup first matches the puzzle number the grid stores at the touched cell, then
        // falls back to any child whose hit rectangle contains the point, for touches where the
        // cell's stored number matches no piece here.
        chooseIndex = this.getElementByCell(gridCell);
        if (chooseIndex < 0)
        	chooseIndex = getElementByLocation((int) x, (int) y);
        this.chooseIndex = chooseIndex;
        if (chooseIndex >= 0) {
	        View v = getChildAt(chooseIndex);
	        int centerX = v.getLeft() + v.getWidth()/2;
	        // The source cell is recomputed from the chosen view's centre rather than the touch
	        // point. Example: with puzzleSize 100, a 100 by 100 view at left 200, top 100 has its
	        // centre at (250,150), which is cell 2 + 1*cols.
	        int centerY = v.getTop() + v.getHeight()/2;
	        gridCell = this.pointToGridCell(centerX, centerY);
        }
        if (chooseIndex >= 0) {
            activity.mPlaySound(R.raw.pick_puzzle);
            // The view is only hidden, not removed, so it keeps its index and the drag can be
            // undone with showView; it is removed later, and only when the drag is committed or
            // fails.
            hideView(chooseIndex);
            // Marks the cell empty in the activity's grid (number -1, DEFAULT shape), so that
            // validateMovement can accept a drop back into the same cell.
            activity.addPuzzleToGrid(gridCell, -1, PuzzleShape.DEFAULT);
        	sourceCell = gridCell;
            // Stores on the dragged element the offset from the touch point to the view's top-left
            // corner; it is negative when the touch falls inside the view.
            setElementPadings(chooseIndex, (int) x, (int) y);
            return dragElements.get(chooseIndex);
        }
        return null;
    }

    private int getElementByCell(int gridCell) {
    	int result = -1;
        PuzzleBoard activity = (PuzzleBoard) this.getContext();
        int puzzleNumber = activity.getIndexAt( gridCell );
        for(int i = 0; i < dragElements.size(); i++) {
        	DragElementPuzzle dep = (DragElementPuzzle)dragElements.get(i);
        	if (dep.getPuzzleNumber() == puzzleNumber) {
        		result = i;
        		break;
        	}
        }
    	return result;
	}

	private void setElementPadings(int position, int dragX, int dragY) {
        View v = getChildAt(position);
        // Get the location of the view relative to its parent
        Rect r = new Rect();
        v.getHitRect(r);
        DragElement currentElement = dragElements.get(position);
        currentElement.leftPading = r.left - dragX;
        currentElement.topPading = r.top - dragY;
    }

    public void setSourceStageListener(SourceStageListener listener) {
        sourceStageListener = listener;
    }

    public SourceStageListener getSourceStageListener() {
        return sourceStageListener;
    }

    @Override
    public void chooseDragElementToDraging(DragElement dragElement) {

    }

    @Override
    public boolean isFull() {
        return dragElements.size() >= SOURCE_MAX_ELEMENTS ? true : false;
    }

    @Override
    public boolean onDragSuccess(int x, int y, DragTarget dragTarget, DragView dragView) {
        // The drag went to another target, so the element and its hidden view are dropped for
        // good, and the listener is told if the board is now empty.
        removeDragElement(dragView.getDragElement());
        removeViewFromContainer(chooseIndex);
        chooseIndex = -1;
        sendListenerOccupyMessageIfNeeded(false);
        return false;
    }

    @Override
    public boolean onDragFailure(int x, int y, DragView dragView) {
        removeDragElement(dragView.getDragElement());
        removeViewFromContainer(chooseIndex);
        chooseIndex = -1;
        sendListenerOccupyMessageIfNeeded(false);
        // After this view's copy is cleared, the failure is also passed on, with zero coordinates,
        // to the source recorded on the element.
        dragView.getDragElement().dragSource.onDragFailure(0, 0, dragView);
        return false;
    }

    @Override
    public void onDragForceEnd(DragView dragView) {
        Log.i("Endining","Force");
        // The view hidden when the drag began is made visible again, back in its grid cell.
        DragElementPuzzle de = (DragElementPuzzle) dragView.getDragElement();
        ((PuzzleBoard)this.getContext()).addPuzzleToGrid(sourceCell, de.getPuzzleNumber(), de.getShape());
        // chooseIndex still points at the hidden view, because nothing was removed during the
        // drag.
        showView(chooseIndex);
        chooseIndex = -1;
    }
    
    @Override
    public boolean onSourceDrop(int x, int y, DragView dragView, int dropX, int dropY) {
        ((PuzzleBoard) this.getContext()).mPlaySound(R.raw.drop_puzzle);
    	// A drop within this view: the drop point is turned into the piece's top-left corner and
    	// then snapped, which also sets currentCell for the validation below.
    	int[] position = changeDropPositionByPadingAndScale(dragViewScale, dragView.getDragElement(), x, y);
        position = adjustPuzzleToGrid(position, dragView);
    	DragElementPuzzle de = (DragElementPuzzle) dragView.getDragElement();
        // validateMovement both checks the move and, on success, writes the piece into the grid at
        // currentCell.
        if (validateMovement(currentCell, de)) {
            // The old hidden copy is removed and the piece is re-added at the end of the list, so
            // its index changes but the list and the children stay aligned.
            if (chooseIndex >= 0) {
                dragElements.remove(chooseIndex);
                removeViewFromContainer(chooseIndex);
            }
            Log.i("count","elements: " + dragElements.size());
            addDragElement(dragView.getDragElement());
            Log.i("count","elements2: " + dragElements.size());
            // The new ImageView is appended as the last child, matching the element just appended
            // to dragElements.
            addView(dragElements.size() - 1, position[0], position[1]);
        } else {
            ((PuzzleBoard)this.getContext()).addPuzzleToGrid(sourceCell, de.getPuzzleNumber(), de.getShape());
            showView(chooseIndex);
        }
        this.chooseIndex = -1;
        return false;
    }


    @Override
    public boolean onDrop(int x, int y, DragView dragView) {
        ((PuzzleBoard) this.getContext()).mPlaySound(R.raw.drop_puzzle);
        // The position is computed before the bitmap scale is reset to 1, so the scale correction
        // uses the scale the piece had while it was dragged.
        int[] position = changeDropPositionByPadingAndScale(dragViewScale, dragView.getDragElement(), x, y);
        dragView.getDragElement().setDrawViewBitmapScale(1);
        this.dragView = dragView;
        // The floating drag view is removed in both outcomes; afterwards the piece is shown either
        // as a new child here or by its source.
        if (this.dragView != null)
    	    this.dragView.remove();
        position = adjustPuzzleToGrid(position, dragView);
        Log.i("grid cell",""+currentCell);
        // currentCell was just set by adjustPuzzleToGrid; on success the grid already holds the
        // piece.
        boolean success = validateMovement(currentCell, (DragElementPuzzle)dragView.getDragElement());
        if (success) {
    	    addDragElement(this.dragView.getDragElement());
    	    addView(dragElements.size() - 1, position[0], position[1]);
    	    sendListenerOccupyMessageIfNeeded(true);
        } else {
        	// A rejected piece goes back through its source's onDragFailure; the cast in
        	// backToList throws ClassCastException if that source is not a DragPuzzle.
        	backToList(dragView);
        	
        }
        
        return true;
    }


	private void backToList(DragView dragView) {
		DragPuzzle source = (DragPuzzle)( dragView.getDragElement().dragSource );
		source.onDragFailure(0, 0, dragView);
	}

	/**
	 * Returns true only when the cell is empty in the grid and no neighbour edge conflicts, and in
	 * that case also stores the piece's number and shape in the cell. For each side checked, a
	 * conflict is a non-BLANK source edge facing a TAB, or a TAB source edge facing anything but
	 * BLANK; a BLANK source edge never conflicts. Example: a source right edge of TAB next to a
	 * right neighbour whose left edge is BLANK passes.
	 */
	private boolean validateMovement(int targetCell, DragElementPuzzle de) {
		boolean result = false;
		// Row and column come from the cell index: with cols 4, cell 9 gives row 2 and col 1.
		int row = targetCell/cols;
		int col = targetCell - cols*row;
		PuzzleBoard activity = (PuzzleBoard) this.getContext();
		PuzzleShape source = de.getShape();
		PuzzleShape target = activity.getPuzzleAt(targetCell);
		// A cell counts as free only while it holds the DEFAULT shape, the value dragFromSource
		// writes when a piece leaves.
		if ( target != PuzzleShape.DEFAULT) {
			Log.i("invalid movement","cell "+targetCell+" occupied");
			return result;
		}
        boolean conflict = false;
		// The branches pick the neighbours to read by position: the two top corners, the rest of
		// the top row, the bottom row split by column, the left and right edges, and interior
		// cells. Each branch checks only the sides named in its condition.
		if ( targetCell == 0) {
			PuzzleShape right = activity.getPuzzleAt(targetCell + 1);
	    	PuzzleShape bottom = activity.getPuzzleAt(targetCell+cols);
			if (( source.right() != PuzzleShape.PuzzleEdgeShape.BLANK && right.left() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.right() == PuzzleShape.PuzzleEdgeShape.TAB && right.left() != PuzzleShape.PuzzleEdgeShape.BLANK )
				|| ( source.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK && bottom.top() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.bottom() == PuzzleShape.PuzzleEdgeShape.TAB && bottom.top() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
				Log.i("left-top-corner","conflict with neighbor");
				conflict = true;
			}
		} else if ( targetCell == cols-1) {
			PuzzleShape left = activity.getPuzzleAt(targetCell - 1);
	    	PuzzleShape bottom = activity.getPuzzleAt(targetCell+cols);
			if (( source.left() != PuzzleShape.PuzzleEdgeShape.BLANK && left.right() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.left() == PuzzleShape.PuzzleEdgeShape.TAB && left.right() != PuzzleShape.PuzzleEdgeShape.BLANK )
				|| ( source.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK && bottom.top() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.bottom() == PuzzleShape.PuzzleEdgeShape.TAB && bottom.top() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
				Log.i("right-top-corner","conflict with neighbor");
				conflict = true;
			}
		} else if ( row == 0) {
			PuzzleShape right = activity.getPuzzleAt(targetCell + 1);
	    	PuzzleShape bottom = activity.getPuzzleAt(targetCell+cols);
	    	PuzzleShape left = activity.getPuzzleAt(targetCell - 1);
			if (( source.right() != PuzzleShape.PuzzleEdgeShape.BLANK && right.left() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.right() == PuzzleShape.PuzzleEdgeShape.TAB && right.left() != PuzzleShape.PuzzleEdgeShape.BLANK )
				|| ( source.left() != PuzzleShape.PuzzleEdgeShape.BLANK && left.right() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.left() == PuzzleShape.PuzzleEdgeShape.TAB && left.right() != PuzzleShape.PuzzleEdgeShape.BLANK )
				|| ( source.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK && bottom.top() == PuzzleShape.PuzzleEdgeShape.TAB)
				|| ( source.bottom() == PuzzleShape.PuzzleEdgeShape.TAB && bottom.top() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
				Log.i("right-top-corner","conflict with neighbor");
				conflict = true;
			}
		} else if ( row == this.rows-1 ) {
			if ( col == 0 ) {
				PuzzleShape right = activity.getPuzzleAt(targetCell + 1);
				PuzzleShape top = activity.getPuzzleAt(targetCell-cols);
				if (( source.right() != PuzzleShape.PuzzleEdgeShape.BLANK && right.left() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.right() == PuzzleShape.PuzzleEdgeShape.TAB && right.left() != PuzzleShape.PuzzleEdgeShape.BLANK )
						|| ( source.top() != PuzzleShape.PuzzleEdgeShape.BLANK && top.bottom() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.top() == PuzzleShape.PuzzleEdgeShape.TAB && top.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
						Log.i("left-bottom-corner","conflict with neighbor");
						conflict = true;
					}
			} else if ( col == cols - 1) {
				PuzzleShape left = activity.getPuzzleAt(targetCell - 1);
				PuzzleShape top = activity.getPuzzleAt(targetCell-cols);
				if (( source.left() != PuzzleShape.PuzzleEdgeShape.BLANK && left.right() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.left() == PuzzleShape.PuzzleEdgeShape.TAB && left.right() != PuzzleShape.PuzzleEdgeShape.BLANK )
						|| ( source.top() != PuzzleShape.PuzzleEdgeShape.BLANK && top.bottom() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.top() == PuzzleShape.PuzzleEdgeShape.TAB && top.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
						Log.i("right-bottom-corner","conflict with neighbor");
						conflict = true;
					}
			} else {
				PuzzleShape right = activity.getPuzzleAt(targetCell + 1);
				PuzzleShape top = activity.getPuzzleAt(targetCell-cols);
		    	PuzzleShape left = activity.getPuzzleAt(targetCell - 1);
				if (( source.right() != PuzzleShape.PuzzleEdgeShape.BLANK && right.left() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.right() == PuzzleShape.PuzzleEdgeShape.TAB && right.left() != PuzzleShape.PuzzleEdgeShape.BLANK )
						|| ( source.left() != PuzzleShape.PuzzleEdgeShape.BLANK && left.right() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.left() == PuzzleShape.PuzzleEdgeShape.TAB && left.right() != PuzzleShape.PuzzleEdgeShape.BLANK )
						|| ( source.top() != PuzzleShape.PuzzleEdgeShape.BLANK && top.bottom() == PuzzleShape.PuzzleEdgeShape.TAB)
						|| ( source.top() == PuzzleShape.PuzzleEdgeShape.TAB && top.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
						Log.i("bottom-edge","conflict with neighbor");
						conflict = true;
					}
			}
		} else if ( col == 0) {
			PuzzleShape right = activity.getPuzzleAt(targetCell + 1);
			PuzzleShape top = activity.getPuzzleAt(targetCell-cols);
	    	PuzzleShape bottom = activity.getPuzzleAt(targetCell+cols);
			if (( source.right() != PuzzleShape.PuzzleEdgeShape.BLANK && right.left() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.right() == PuzzleShape.PuzzleEdgeShape.TAB && right.left() != PuzzleShape.PuzzleEdgeShape.BLANK )
					|| ( source.top() != PuzzleShape.PuzzleEdgeShape.BLANK && top.bottom() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.top() == PuzzleShape.PuzzleEdgeShape.TAB && top.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK ) 
					|| ( source.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK && bottom.top() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.bottom() == PuzzleShape.PuzzleEdgeShape.TAB && bottom.top() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
				Log.i("left-edge","conflict with neighbor");
				conflict = true;
			}
		} else if ( col == cols - 1 ) {
			PuzzleShape left = activity.getPuzzleAt(targetCell - 1);
			PuzzleShape top = activity.getPuzzleAt(targetCell-cols);
	    	PuzzleShape bottom = activity.getPuzzleAt(targetCell+cols);
			if (( source.left() != PuzzleShape.PuzzleEdgeShape.BLANK && left.right() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.left() == PuzzleShape.PuzzleEdgeShape.TAB && left.right() != PuzzleShape.PuzzleEdgeShape.BLANK )
					|| ( source.top() != PuzzleShape.PuzzleEdgeShape.BLANK && top.bottom() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.top() == PuzzleShape.PuzzleEdgeShape.TAB && top.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK ) 
					|| ( source.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK && bottom.top() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.bottom() == PuzzleShape.PuzzleEdgeShape.TAB && bottom.top() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
				Log.i("right-edge","conflict with neighbor");
				conflict = true;
			}
		} else {
			PuzzleShape right = activity.getPuzzleAt(targetCell + 1);
	    	PuzzleShape left = activity.getPuzzleAt(targetCell - 1);
			PuzzleShape top = activity.getPuzzleAt(targetCell-cols);
	    	PuzzleShape bottom = activity.getPuzzleAt(targetCell+cols);
			if (( source.right() != PuzzleShape.PuzzleEdgeShape.BLANK && right.left() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.right() == PuzzleShape.PuzzleEdgeShape.TAB && right.left() != PuzzleShape.PuzzleEdgeShape.BLANK )
					|| ( source.left() != PuzzleShape.PuzzleEdgeShape.BLANK && left.right() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.left() == PuzzleShape.PuzzleEdgeShape.TAB && left.right() != PuzzleShape.PuzzleEdgeShape.BLANK )
					|| ( source.top() != PuzzleShape.PuzzleEdgeShape.BLANK && top.bottom() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.top() == PuzzleShape.PuzzleEdgeShape.TAB && top.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK ) 
					|| ( source.bottom() != PuzzleShape.PuzzleEdgeShape.BLANK && bottom.top() == PuzzleShape.PuzzleEdgeShape.TAB)
					|| ( source.bottom() == PuzzleShape.PuzzleEdgeShape.TAB && bottom.top() != PuzzleShape.PuzzleEdgeShape.BLANK ) ) {
				Log.i("right-edge","conflict with neighbor");
				conflict = true;
			}
		}
		// Only an empty, conflict-free cell is written to the grid; the callers rely on this write
		// and do not update the grid themselves.
		if (! conflict ) {
	    	Log.i("valid movement","cell "+targetCell+" empty");
	    	activity.addPuzzleToGrid(targetCell, de.getPuzzleNumber(), de.getShape());
	    	result = true;
	    }
		return result;
	}

	/**
	 * Snaps a top-left drop position to the nearest cell, measured from the piece's offset point,
	 * clamps the cell into the grid, stores it in currentCell and returns the cell's top-left
	 * pixel minus the offset. Example: puzzleSize 100, offset (10,10), position (145,260) give
	 * fCol 1.55, which rounds to 2, and fRow 2.7, which rounds to 3; with cols 3 and rows 5,
	 * currentCell is 11 and the result is (190,290).
	 */
	private int[] adjustPuzzleToGrid(int[] position, DragView dragView) {
    	DragElementPuzzle de = (DragElementPuzzle) dragView.getDragElement();
    	Point offset = de.getOffset();
    	float fCol = ( position[0] + offset.x )*1.0f / puzzleSize;
    	float fRow = ( position[1] + offset.y )*1.0f / puzzleSize;
    	int col = (int) fCol;
    	int row = (int) fRow;
        // Clamping negatives before rounding keeps a drop left of or above the grid in column or
        // row 0.
        col = Math.max( 0, col );
        row = Math.max( 0, row );
    	if ( fCol-col >= 0.5)
    		col++;
    	if ( fRow-row >= 0.5)
    		row++;
    	// The upper clamp steps back by one, which covers a value rounded one past the last column
    	// or row.
    	if ( col >= cols)
    		col--;
    	if ( row >= rows)
    		row--;
    	currentCell = cols*row+col;
    	return new int[] { col*puzzleSize - offset.x, row*puzzleSize -  offset.y };
	}
	
	/**
	 * Plays a one-second scale animation on the drag view about its centre, from its current
	 * bitmap scale to the given scale. When it ends, the drag view is removed and the element and
	 * its ImageView are appended at position, as a successful onDrop does; nothing here updates
	 * the grid.
	 */
	public void animateGrowing( DragView dragView, float scale, final int[] position) {
		float currentScale = dragView.getDragElement().getDrawViewBitmapScale();
        // The factors are relative to the scale already applied: a bitmap scale of 0.8 and a
        // target of 1.0 animate from 1.0 to 1.25.
        ScaleAnimation anim = new ScaleAnimation( 1.0f, scale / currentScale, 1.0f, scale / currentScale, dragView.getWidth() / 2, dragView.getHeight() / 2);
        anim.setDuration( 1000 );
        this.dragView = dragView;
        Animation.AnimationListener listaner = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (PuzzleTargetView.this.dragView != null)
	  	    	    PuzzleTargetView.this.dragView.remove();
	            addDragElement( PuzzleTargetView.this.dragView.getDragElement() );
	            addView( dragElements.size() - 1, position[0], position[1] );			}
		};
		anim.setAnimationListener(listaner);
		dragView.startAnimation( anim );
	}

    protected int[] changeDropPositionByPadingAndScale(float viewScale, DragElement dragElement, int x, int y) {
        // Adds the drag view's paddings to the drop point to get the piece's top-left corner.
        int[] position = {dragElement.getDragViewLeftPading() + x, dragElement.getDragViewTopPading() + y};

        // When the bitmap was drawn at another scale, the corner shifts by half the size
        // difference so the piece stays centred: a width of 100 drawn at 1.2 against a viewScale
        // of 1.0 moves x by 10 pixels.
        if (viewScale != dragElement.getDrawViewBitmapScale()) {
            position[0] = (int) (position[0] + dragElement.getElementBitmap().getWidth() * (dragElement.getDrawViewBitmapScale() - viewScale) / 2);
            position[1] = (int) (position[1] + dragElement.getElementBitmap().getHeight() * (dragElement.getDrawViewBitmapScale() - viewScale) / 2);
        }
        return position;
    }

    /**
     * Fires onFull only after an add and onEmpty only after a removal, and only when a listener is
     * set.
     */
    protected void sendListenerOccupyMessageIfNeeded(boolean incrementing) {
        if (occupyListener != null) {
            if (incrementing == true) {
                if (isFull() == true) {
                    occupyListener.onFull();
                }
            } else {
                if (isEmpty() == true) {
                    occupyListener.onEmpty();
                }
            }
        }
    }

    public void addDragElement(DragElement dragElement) {
        dragElements.add(dragElement);
    }

    /**
     * Walks dragElements and the children together by index and returns the first child whose hit
     * rectangle, in this layout's coordinates, contains the point, or -1.
     */
    private int getElementByLocation(int x, int y) {
    	int result = -1;
        for(int i = 0; i < dragElements.size(); i++) {
            View v = getChildAt(i);
            Rect r = new Rect();
            v.getHitRect(r);
            if ( r.contains(x, y) ) {
            	result = i;
            	break;
            }
        }
    	return result;
	}

	@Override
    public void setOccupyListener(OccupyListener occupyListener) {
        this.occupyListener = occupyListener;
    }

    @Override
    public OccupyListener getOccupyListener() {
        return occupyListener;
    }

    @Override
    public ViewGroup getDragingLayout() {
        return dragingLayout;
    }

    /**
     * Creates an ImageView for the element at the given list index and places it at the pixel
     * position. The view always goes to the end of the child list, so callers pass the last index
     * to keep the two aligned.
     */
    protected void addView(int position, int dragX, int dragY) {
        DragElement element = dragElements.get(position);
        ImageView eleView = new ImageView(getContext());
        AbsoluteLayout.LayoutParams paramsA = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        		AbsoluteLayout.LayoutParams.WRAP_CONTENT, dragX, dragY);
        eleView.setLayoutParams(paramsA);
        eleView.setImageBitmap(element.getElementBitmap());
        addView(eleView);
    }

    protected void changeViewPosition(int position, int dragX, int dragY) {
        View eleView = getChildAt(position);
        AbsoluteLayout.LayoutParams paramsA = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        		AbsoluteLayout.LayoutParams.WRAP_CONTENT, dragX, dragY);
        updateViewLayout(eleView, paramsA);
    }

    protected void removeViewFromContainer(int position) {
        removeViewAt(position);
    }

    protected void hideView(int position) {
        View eleView = getChildAt(position);
        eleView.setVisibility(INVISIBLE);
    }

    protected void showView(int position) {
        View eleView = getChildAt(position);
        eleView.setVisibility(VISIBLE);
    }

    @Override
    public void setSourceClickListener(SourceClickListener sourceClickListener) {
        this.sourceDragLongClickListener = sourceClickListener;
    }

    @Override
    public SourceClickListener getSourceClickListener() {
        return sourceDragLongClickListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    	
    }

    /**
     * Does the same cleanup as onDragSuccess and also removes the stored drag view; dragView must
     * already be set, because its element is read first.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        removeDragElement(dragView.getDragElement());
        removeViewFromContainer(chooseIndex);
        chooseIndex = -1;
        sendListenerOccupyMessageIfNeeded(false);
        if (dragView != null)
            dragView.remove();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

	/**
	 * Integer division truncates to the cell that holds the point: puzzleSize 100, cols 4 and
	 * point (250,130) give col 2, row 1, cell 6. Points outside the grid give indexes outside it
	 * too.
	 */
	private int pointToGridCell(int x, int y) {
		int col = x/puzzleSize;
		int row =  y/puzzleSize;
        Log.i("grid","col: " + col + " row: " + row + " grid: " + (col + row * cols ));
		return col + row * cols;
	}
}
