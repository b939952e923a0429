/*
 * Hosts drag views as an absolute layout and hands every touch event to its drag manager, first
 * reporting its window position, size and itself to that manager on the initial touch, so a
 * manager must be set before any touch arrives.
 */
package pl.renvivo.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

public class DragWindow extends AbsoluteLayout{
	
	private DragManager dragManager = null;
	/**
	 * Set after the first touch, so window parameters are sent only once and later size changes
	 * are not reported.
	 */
	boolean initialized  = false;

	public DragWindow(Context context) {
		super(context);
	}

	public DragWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	public DragManager getDragManager() {
		return dragManager;
	}

	public void setDragManager(DragManager dragManager) {
		this.dragManager = dragManager;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		if(!initialized){
			initialize();
			initialized = true;
		}
		return dragManager.onTouchEvent(ev);
	}
	
	private void initialize(){
		int[] loc = new int[2];
		this.getLocationInWindow(loc);
		dragManager.setWindowParameters(loc[0], loc[1], this.getHeight(), this.getWidth(), this);
	}
}
