/*
 * Contract for the side a drag starts from. dragFromSource picks an element at a touch point. The
 * outcome comes back through onDragSuccess with the accepting target, onDragFailure,
 * onDragForceEnd, or onSourceDrop when the element is let go over the source again. The layout and
 * the stage and click listeners are set from outside.
 */
package pl.renvivo.drag;

import android.view.ViewGroup;

/**
 * A container that drags start from. Coordinates passed to dragFromSource and onSourceDrop are
 * relative to the source's view.
 */
public interface DragSource extends DragContainer {

	public DragElement dragFromSource(float viewX, float viewY);

	public boolean onDragSuccess(int x, int y, DragTarget dragTarget, DragView dragView);

	public boolean onDragFailure(int x, int y, DragView dragView);

	public void onDragForceEnd(DragView dragView);

	public boolean onSourceDrop(int viewX, int viewY, DragView dragView, int dx, int dy);

	public void removeDragElement(DragElement dragElement);

	public void chooseDragElementToDraging(DragElement dragElement);

	public ViewGroup getDragingLayout();

	public void setDragingLayout(ViewGroup layout);

	public void setSourceStageListener(SourceStageListener listener);

	public SourceStageListener getSourceStageListener();

	public void setSourceClickListener(SourceClickListener listener);

	public SourceClickListener getSourceClickListener();
}
