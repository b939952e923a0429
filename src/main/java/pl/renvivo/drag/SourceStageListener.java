/*
 * Callback told when a DragSource has created a DragView, with both passed in.
 */
package pl.renvivo.drag;

public interface SourceStageListener {

	public void onDragViewCreated(DragView dragView, DragSource dragSource);
}
