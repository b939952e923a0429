/*
 * Shared contract for both ends of a drag: the view it occupies, whether it is empty or full, and
 * the listener told of those changes.
 */
package pl.renvivo.drag;

import android.view.View;

/**
 * What drag sources and drag targets both answer.
 */
public interface DragContainer {

	public View getView();

	public boolean isEmpty();

	public boolean isFull();

	public void setOccupyListener(OccupyListener listener);

	public OccupyListener getOccupyListener();
}
