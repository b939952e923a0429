/*
 * Callback receiving a click or long click on a DragView together with its DragSource.
 */
package pl.renvivo.drag;

public interface SourceClickListener {

	public void onSourceDragViewClick(DragView dragView, DragSource dragSource);

	public boolean onSourceDragViewLongClick(DragView dragView, DragSource dragSource);
}
