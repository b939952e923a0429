/*
 * Callback a DragContainer holds, with one method for becoming full and one for becoming empty.
 */
package pl.renvivo.drag;

public interface OccupyListener {

	public void onFull();

	public void onEmpty();
}
