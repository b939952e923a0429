/*
 * Receiving side of a drag, handed the DragView in onDrop and answering with a boolean.
 */
package pl.renvivo.drag;

/**
 * A container that drags end on; x and y are relative to the target's view.
 */
public interface DragTarget extends DragContainer {

	public boolean onDrop(int x, int y, DragView dragView);
}
