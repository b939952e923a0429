package pl.renvivo.drag;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Class DragManager.
 * 
 */
public class DragManager {

	/** The Drag window x. */
	float DragWindowX = 0;

	/** The Drag window y. */
	float DragWindowY = 0;
	
	/** The drag window height. */
	int dragWindowHeight = 0;
	
	/** The drag window width. */
	int dragWindowWidth = 0;
	
	/**
	 * Passed to every DragView as the fallback layout when neither the element nor the source
	 * supplies one.
	 */
	private DragWindow dragWindow = null;

	/** event processing end **/
	private boolean dragEnded = false;

	/** choosen drag source **/
	private DragSource choosenDragSource = null;

	/** Drag sources. */
	private ArrayList<DragSource> dragSources = new ArrayList<DragSource>();

	/** Drag targets. */
	private ArrayList<DragTarget> dragTargets = new ArrayList<DragTarget>();

	/** Area checkers. */
	private ArrayList<DragAreaChecker> areaCheckers = new ArrayList<DragAreaChecker>();

	/** Remember dragging start position **/
	private int[] dragingStartPosition = new int[2];

	/**
	 * An up within 500 ms counts as a click. Holding within the move noise for 800 ms counts as a
	 * long click.
	 */
	private final int CLICK_DELAY = 500;
	private final int LONG_CLICK_DELAY = 800;

	/** Ile pixeli wydawaloby nas ze to long click **/
	private final int LONG_CLICK_MOVE_NOISE = 20;
	
	/**
	 * Zero means click and long-click tracking is off. Both checks and a forced end reset it, so
	 * each fires at most once per drag.
	 */
	private long startDragingTime = 0;
	
	private DragView dragView = null;
	
	private Context context = null;
	

	/**
	 * Instantiates a new drag manager.
	 * 
	 * @param context
	 *            the context
	 */
	public DragManager(Context context) {
		super();
		this.context = context;
	}


	
	
	/**
	 * Sets the window parameters.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param dragWindowHeight
	 *            the drag window height
	 * @param dragWindowWidth
	 *            the drag window width
	 * @param dragWindow
	 *            the drag window
	 */
	public void setWindowParameters(float x, float y, int dragWindowHeight, int dragWindowWidth, DragWindow dragWindow){
		this.DragWindowX=x;
		this.DragWindowY=y;
		this.dragWindowHeight=dragWindowHeight;
		this.dragWindowWidth=dragWindowWidth;
		this.dragWindow = dragWindow;
	}
	
	/**
	 * On touch event.
	 * 
	 * @param ev
	 *            the ev
	 * @return true, if successful
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		int absoluteX = (int) ev.getX();
		int absoluteY = (int) ev.getY();
		if (this.dragView != null && this.dragView.isDraged) {
			// every event is consumed while a view is being dragged
			result = true;
			// This is checked before the action type and only when an event arrives; there is no
			// timer, so the long click fires on the first event after 800 ms.
			if (checkIfLongClick(absoluteX,absoluteY)) {
				onLongClick();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// After a long click or forced end the view may stay on screen. Its events are
				// still consumed but no longer move it.
				if (!dragEnded) {
					dragView.move(absoluteX, absoluteY);
					serveAreaCheckers(absoluteX,absoluteY);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (!dragEnded) {
					dragEnd(absoluteX, absoluteY);
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A drag can only start on ACTION_DOWN. checkIfStartDrag stores the chosen source that
			// startDrag then uses.
			if (checkIfStartDrag(absoluteX, absoluteY))
				if (startDrag(absoluteX, absoluteY, this.choosenDragSource)) {
					result = true;
				}
		}
		return result;
	}


	/**
	 * Serve area checkers.
	 * 
	 * @param absoluteX
	 *            the absolute x
	 * @param absoluteY
	 *            the absolute y
	 */
	protected void serveAreaCheckers(int absoluteX, int absoluteY) {
		if (areaCheckers.size() > 0) {
			DragAreaChecker aChecker;
			int size = areaCheckers.size();
			// The manager keeps no state of its own. A checker must change isIn in onEntered and
			// onLeave, otherwise onEntered repeats on every move.
			for (int t = 0; t < size; t++) {
				aChecker = areaCheckers.get(t);
				Rect rect = aChecker.getVisibleRect();
				boolean inArea = aChecker.isIn();
				boolean contains = rect.contains(absoluteX, absoluteY);

				if (!contains && inArea) {
					aChecker.onLeave();
				} else {
					if (contains && inArea) {
						aChecker.onBeeingInside();
					} else {
						if (contains && !inArea) {
							aChecker.onEntered();
						}
					}
				}
			}
		}
	}

	/**
	 * End are checkers.
	 */
	protected void endAreCheckers() {
		if (areaCheckers.size() > 0) {
			DragAreaChecker aChecker;
			int size = areaCheckers.size();
			for (int t = 0; t < size; t++) {
				aChecker = areaCheckers.get(t);
				// Every checker gets onLeave, including ones never entered.
				aChecker.onLeave();
			}
		}
	}

	/**
	 * Check is in container.
	 * 
	 * @param container
	 *            the container
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @return true, if successful
	 */
	private boolean checkIsInContainer(DragContainer container, int x, int y) {
		boolean result = false;
		// A container without a view never matches.
		View cont = container.getView();
		if (cont != null) {
			Rect rect = new Rect();
			int[] location = new int[2];
			// Touch coordinates are relative to the DragWindow, so they match these window
			// coordinates only when the DragWindow starts at the window's top-left corner.
			cont.getLocationInWindow(location);

			// Right and bottom are exclusive. A 100x50 view at (10,20) covers x 10..109 and y
			// 20..69.
			rect.left = location[0];
			rect.right = location[0] + cont.getWidth();
			rect.top = location[1];
			rect.bottom = location[1] + cont.getHeight();

			if (rect.contains(x, y)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Change position to container position.
	 * 
	 * @param container
	 *            the container
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @return the int[]
	 */
	private int[] changePositionToContainerPosition(DragContainer container,
			int x, int y) {
		View cont = container.getView();

		int[] location = new int[2];
		cont.getLocationInWindow(location);

		// A view at (40,100) and a touch at (55,130) give (15,30).
		location[0] = x - location[0];
		location[1] = y - location[1];

		return location;
	}

	/**
	 * Adds the drag source.
	 * 
	 * @param dragSource
	 *            the drag source
	 */
	public void addDragSource(DragSource dragSource) {
		dragSources.add(dragSource);
	}
	
	/**
	 * Removes the drag source.
	 * 
	 * @param dragSource
	 *            the drag source
	 */
	public void removeDragSource(DragSource dragSource) {
		dragSources.remove(dragSource);
	}

	/**
	 * Adds the drag target.
	 * 
	 * @param dragTarget
	 *            the drag target
	 */
	public void addDragTarget(DragTarget dragTarget) {
		dragTargets.add(dragTarget);
	}
	
	/**
	 * Removes the drag target.
	 * 
	 * @param dragTarget
	 *            the drag target
	 */
	public void removeDragTarget(DragTarget dragTarget) {
		dragTargets.remove(dragTarget);
	}

	/**
	 * Adds the area checker.
	 * 
	 * @param areaChecker
	 *            the area checker
	 */
	public void addAreaChecker(DragAreaChecker areaChecker) {
		areaCheckers.add(areaChecker);
	}

	/**
	 * Removes the area checker.
	 * 
	 * @param areaChecker
	 *            the area checker
	 */
	public void removeAreaChecker(DragAreaChecker areaChecker) {
		areaCheckers.remove(areaChecker);
	}

	/**
	 * Check if start drag.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @return true, if successful
	 */
	public boolean checkIfStartDrag(float x, float y) {
		boolean result = false;
		Iterator<DragSource> dragSourceIterator = dragSources.iterator();
		DragSource dragSource;
		while (dragSourceIterator.hasNext()) {
			dragSource = dragSourceIterator.next();
			// Empty sources are skipped, and the first source added wins where sources overlap.
			if (!dragSource.isEmpty()) {
				if (checkIsInContainer(dragSource, (int) x, (int) y)) {
					result = true;
					this.choosenDragSource = dragSource;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Check if drop on target.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @return the drag target
	 */
	private DragTarget checkIfDropOnTarget(float x, float y) {
		DragTarget result = null;
		Iterator<DragTarget> dragTargetIterator = dragTargets.iterator();
		DragTarget dragTarget;
		while (dragTargetIterator.hasNext()) {
			dragTarget = dragTargetIterator.next();
			// Full targets are skipped, and the first target added wins where targets overlap.
			if (!dragTarget.isFull()) {
				if (checkIsInContainer(dragTarget, (int) x, (int) y)) {
					result = dragTarget;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Check if drop on source.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @return true, if successful
	 */
	private boolean checkIfDropOnSource(float x, float y) {
		return checkIsInContainer(choosenDragSource, (int) x, (int) y);
	}

	/**
	 * Start drag.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param choosenDragSource
	 *            the choosen drag source
	 * @return true, if successful
	 */
	private boolean startDrag(int x, int y, DragSource choosenDragSource) {
		boolean result = false;
		// The source gets coordinates relative to its own view; the drag view is placed at
		// absolute ones.
		int[] position = changePositionToContainerPosition(choosenDragSource,x, y);
		
		int positionX = position[0];
		int positionY = position[1];

		DragElement dragimgElement = choosenDragSource.dragFromSource(positionX, positionY);
		if (dragimgElement != null) {
			// This is reset before the new view exists, because the previous drag left it true.
			this.dragEnded = false;
			dragView = new DragView(context,
					dragimgElement,
					x, 
					y,
					dragWindow,
					choosenDragSource
			);
			dragView.show(x, y);
			// The view is already shown when the source and its listener are told.
			choosenDragSource.chooseDragElementToDraging(dragimgElement);
			if (choosenDragSource.getSourceStageListener() != null) {
				choosenDragSource.getSourceStageListener().onDragViewCreated(dragView,choosenDragSource);
			}
			// Timing starts only when a click listener exists, so clicks and long clicks need one.
			setLongClick(x, y);
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Sets the long click if neeeded.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	private void setLongClick(int x, int y) {
		if (choosenDragSource.getSourceClickListener() != null) {
			startDragingTime = System.currentTimeMillis();
			dragingStartPosition[0] = x;
			dragingStartPosition[1] = y;
		}
	}

	/**
	 * Drag end.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	private void dragEnd(int x, int y) {

		// Dropping over the source wins over any target, even one that overlaps it.
		if (checkIfDropOnSource(x, y)) 
		{	onSourceDrop(x, y, choosenDragSource);}
		else {
			DragTarget dragTarget = checkIfDropOnTarget(x, y);
			if (dragTarget != null) {	
				onDrop(dragTarget, x, y);   					
			} else { onFailDrop(choosenDragSource, x, y);}
		}
		// This is set before the click callback, so later events for this view are ignored.
		this.dragEnded = true;
		// A quick release is reported as a click on top of the drop handling.
		if (checkIfClick()) {
			onClick();
		}
		endDrag();
	}

	/**
	 * End drag.
	 */
	private void endDrag() {
		endAreCheckers();
	}
	

	/**
	 * On drop.
	 * 
	 * @param dragTarget
	 *            the drag target
	 * @param absoluteX
	 *            the absolute x
	 * @param absoluteY
	 *            the absolute y
	 */
	private void onDrop(DragTarget dragTarget, int absoluteX, int absoluteY) {
		
		int[] position = changePositionToContainerPosition(dragTarget,absoluteX, absoluteY);
		
		int positionX = position[0];
		int positionY = position[1];

		DragElement dragElement = dragView.getDragElement();
		// This is set before the target's onDrop so its callbacks see the new container.
		dragElement.lastContainer=dragTarget;
		boolean result = dragTarget.onDrop(positionX, positionY, dragView);
		// The source is told of success even when the target returns false.
		boolean success = choosenDragSource.onDragSuccess(absoluteX, absoluteY, dragTarget, dragView);
		// the drag view is removed unless the target or the source took it over
		if (!result && !success)
			dragView.remove();
	}

	/**
	 * On source drop.
	 * 
	 * @param absoluteX
	 *            the absolute x
	 * @param absoluteY
	 *            the absolute y
	 * @param choosenDragSource2
	 *            the choosen drag source
	 */
	private void onSourceDrop(int absoluteX, int absoluteY, DragSource choosenDragSource2) {
		
		int[] position = changePositionToContainerPosition(choosenDragSource2,absoluteX, absoluteY);
		
		int positionX = position[0];
		int positionY = position[1];

		boolean result = choosenDragSource.onSourceDrop(positionX, positionY,dragView, absoluteX, absoluteY);

		if (!result) {
			dragView.remove();
		}
	}

	/**
	 * On fail drop.
	 * 
	 * @param dragSource2
	 *            the drag source2
	 * @param absoluteX
	 *            the absolute x
	 * @param absoluteY
	 *            the absolute y
	 */
	private void onFailDrop(DragSource dragSource2, int absoluteX, int absoluteY) {

		DragElement dragElement = dragView.getDragElement();
		// After a failed drop the last container points back to the source.
		dragElement.lastContainer=dragSource2;
		boolean result = dragSource2.onDragFailure(absoluteX, absoluteY, dragView);

		if (!result)
			dragView.remove();
	}


	/**
	 * Force end drag if needed.
	 */
	public void forceEndDragIfNeeded() {
		if (dragView != null) {
			if (dragView.isDraged && !dragEnded){
				forceEndDrag();
			}
		}
	}

	/**
	 * Force end drag.
	 */
	protected void forceEndDrag() {
		endDrag();

		// Checkers get onLeave first, then the source is told, and the view is removed last.
		choosenDragSource.onDragForceEnd(dragView);
		dragView.remove();
		dragEnded = true;
		startDragingTime = 0;
	}
	
	/**
	 * Check if long click.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @return true, if successful
	 */
	private boolean checkIfLongClick(int x, int y){
		boolean result = false;
		if(startDragingTime != 0){
			// Moving beyond the noise stops tracking for the rest of the drag, which also rules
			// out a click.
			if(!checkIfMoveInNoise(x,y,dragingStartPosition[0],dragingStartPosition[1])){
				startDragingTime = 0;
			}else{
				long dragTime = System.currentTimeMillis() - startDragingTime;
				if(dragTime >= LONG_CLICK_DELAY){
					startDragingTime = 0;
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Check for click.
	 * 
	 * @return true, if successful
	 */
	private boolean checkIfClick(){
		boolean result = false;
		if(startDragingTime != 0){
			// Started at 1000 and released at 1400 gives 400 ms, which is a click. At 1600 it
			// gives 600 ms, which is not.
			long dragTime = System.currentTimeMillis() - startDragingTime;
			startDragingTime = 0;
			if(dragTime <= CLICK_DELAY){	
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * Check if move in noise.
	 * 
	 * @param x2
	 *            the x2
	 * @param y2
	 *            the y2
	 * @param x1
	 *            the x1
	 * @param y1
	 *            the y1
	 * @return true, if successful
	 */
	private boolean checkIfMoveInNoise(int x2,int y2,int x1,int y1){
		boolean result = false;
		// The distance is truncated. A move of (12,16) gives 20 and stays in the noise; (15,15)
		// gives 21.2, truncated to 21, and leaves it.
		if((int)Math.sqrt( Math.pow(x2-x1,2) + Math.pow( y2-y1,2)) <= LONG_CLICK_MOVE_NOISE){
			result = true;
		}
		return result;
	}

	/**
	 * On long click.
	 */
	private void onLongClick(){
		if(choosenDragSource.getSourceClickListener()!=null){
			boolean result = choosenDragSource.getSourceClickListener().onSourceDragViewLongClick(dragView,choosenDragSource);
			endDrag();
			if(!result){
				dragView.remove();
			}
		}else{
			forceEndDrag();
		}
		// Whatever the listener did, the rest of this gesture is ignored.
		dragEnded=true;
	}
	
	/**
	 * On click.
	 */
	private void onClick(){
		if(choosenDragSource.getSourceClickListener()!=null){
			choosenDragSource.getSourceClickListener().onSourceDragViewClick(dragView,choosenDragSource);
		}
	}
}
