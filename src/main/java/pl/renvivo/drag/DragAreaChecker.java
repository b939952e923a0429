package pl.renvivo.drag;

import android.graphics.Rect;

/**
 * The Interface DragAreaChecker.
 */
public interface DragAreaChecker {

	/**
	 * Gets the visible rect.
	 * 
	 * @return the visible rect
	 */
	public Rect getVisibleRect();

	
	/**
	 * Checks if is in.
	 * 
	 * @return true, if is in
	 */
	public boolean isIn();

	
	/**
	 * On entered.
	 */
	public void onEntered();

	
	/**
	 * On leave.
	 */
	public void onLeave();

	
	/**
	 * On beeing inside.
	 */
	public void onBeeingInside();
}
