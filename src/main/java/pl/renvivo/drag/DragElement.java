package pl.renvivo.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

/**
 * The Class DragElement.
 */
public class DragElement implements Cloneable {
	
	/** The Constant PADING_LEFT_VIEW. */
	public static final float PADING_LEFT_VIEW = 0;
	
	/** The Constant PADING_TOP_VIEW. */
	public static final float PADING_TOP_VIEW = 0;
	
	/** The drag source. */
	public DragSource dragSource = null;
	
	/** The last container. */
	public DragContainer lastContainer = null;
	
	/** The draging layout. */
	protected ViewGroup dragingLayout = null;
	
	/** The left pading. */
	public int leftPading = 0;
	
	/** The top pading. */
	public int topPading = 0;
	
	/** The drag view bitmap scale. */
	protected float dragViewBitmapScale = 1;
	
	/** The m bitmap. */
	protected Bitmap mBitmap = null;
	
	

	/**
	 * Instantiates a new drag element.
	 * 
	 * @param dragSource the drag source
	 */
	public DragElement(DragSource dragSource) {
		this.dragSource=dragSource;
		// The source starts as the last container, so a drag that never reaches a target still
		// reports where it came from.
		this.lastContainer=dragSource;
	}
	
	
	/**
	 * Sets the draw view bitmap scale.
	 * 
	 * @param scale
	 *            the new draw view bitmap scale
	 */
	public void setDrawViewBitmapScale(float scale) {
		this.dragViewBitmapScale = scale;
	}
	
	
	/**
	 * Gets the draw view bitmap scale.
	 * 
	 * @return the draw view bitmap scale
	 */
	public float getDrawViewBitmapScale() {
		return dragViewBitmapScale;
	}
	
	
	/**
	 * Gets the draging layout.
	 * 
	 * @return the draging layout
	 */
	public ViewGroup getDragingLayout() {
		return dragingLayout;
	}
	
	
	/**
	 * Sets the draging layout.
	 * 
	 * @param dragingLayout
	 *            the new draging layout
	 */
	public void setDragingLayout(ViewGroup dragingLayout) {
		this.dragingLayout = dragingLayout;
	}
	
	
	/**
	 * Sets the bitmap.
	 * 
	 * @param mBitmap
	 *            the new bitmap
	 */
	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	
	/**
	 * Clear pading.
	 */
	public void clearPading() {
		this.leftPading = 0;
		this.topPading = 0;
	}
	
	
	/**
	 * Gets the drag view left pading.
	 * 
	 * @return the drag view left pading
	 */
	public int getDragViewLeftPading() {
		if(mBitmap==null)return 0;
		// Zero means "not set", so an explicit offset of 0 cannot be told apart from the default
		// and falls through to the computed value.
		if(leftPading!=0)return leftPading;
		// With PADING_LEFT_VIEW at 0 this is always 0. A factor of 0.5 on a 100 px wide bitmap
		// would give -50 and centre the view on the touch point.
		return -(int)(mBitmap.getWidth()*PADING_LEFT_VIEW);
	}
	
	
	/**
	 * Gets the drag view top pading.
	 * 
	 * @return the drag view top pading
	 */
	public int getDragViewTopPading() {
		if(mBitmap==null)return 0;
		if(topPading!=0)return topPading;
		return -(int)(mBitmap.getHeight()*PADING_TOP_VIEW);
	}
	
	
	/**
	 * Gets the element bitmap.
	 * 
	 * @return the element bitmap
	 */
	public Bitmap getElementBitmap(){
		return mBitmap;
	}
	
	
	@SuppressWarnings("unchecked")
	public Object clone() {
		Object o = null;
		try {
			// This is a shallow copy, so the clone shares the source, last container, layout and
			// bitmap with the original.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	
	/**
	 * Called from the DragView constructor after the view's bitmap is set, so it may replace it
	 * through changeBitmap.
	 */
	protected void changeDragView(DragView dragView){}
	
	
	/**
	 * Draw on draging view.
	 * 
	 * @param canvas
	 *            the canvas
	 * @param dragingViewWidth
	 *            the draging view width
	 * @param dragingViewHeight
	 *            the draging view height
	 */
	public void drawOnDragingView(Canvas canvas, int dragingViewWidth,int dragingViewHeight){}
	
	
	/**
	 * On drag animation started.
	 * 
	 * @param dragView
	 *            the drag view
	 */
	public void onDragViewAnimationStarted(DragView dragView) {}
	
	
	/**
	 * On drag animation ended.
	 * 
	 * @param dragView
	 *            the drag view
	 */
	public void onDragViewAnimationEnded(DragView dragView) {}
	
}
