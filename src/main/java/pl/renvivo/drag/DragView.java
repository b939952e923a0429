package pl.renvivo.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * The Class DragView.
 * 
 */
public class DragView extends ImageView {

	/** The layout. */
	private AbsoluteLayout layout;
	
	/** The m layout params. */
	AbsoluteLayout.LayoutParams mLayoutParams;

	/** The m bitmap. */
	private Bitmap mBitmap = null;

	/** The drag element. */
	private DragElement dragElement = null;
	
	/** The is draged. */
	public boolean isDraged = false;

	/** The m registration x. */
	private int mRegistrationX;

	/** The m registration y. */
	private int mRegistrationY;

	/**
	 * Instantiates a new drag view.
	 * 
	 * @param context
	 *            the context
	 * @param dragElement
	 *            the drag element
	 * @param registrationX
	 *            the registration x
	 * @param registrationY
	 *            the registration y
	 * @param dragingLayout
	 *            the draging layout
	 * @param dragSource
	 *            the drag source
	 */
	public DragView(Context context, DragElement dragElement,
			int registrationX, int registrationY, ViewGroup dragingLayout,
			DragSource dragSource) {
		super(context);

		this.dragElement = dragElement;
		mRegistrationX = registrationX;
		mRegistrationY = registrationY;

		// The layout must be chosen before show or move use it.
		setDragingLayout(dragSource, dragElement, dragingLayout);

		// A mutable copy lets this view recycle its own bitmap on detach or change without
		// touching the element's. Bitmap.copy needs a config, so ARGB_8888 is used when the source
		// has none.
		mBitmap = createScaledBitmapIfNeeded(dragElement
				.getDrawViewBitmapScale());
		setImageBitmap(mBitmap);
		// Runs after the bitmap is set, so the element may replace it.
		dragElement.changeDragView(this);
	}

	/**
	 * Creates a mutable copy of the element bitmap.
	 * 
	 * @return the bitmap
	 * @param scale
	 *            the scale
	 */
	private Bitmap createScaledBitmapIfNeeded(float scale) {
		Bitmap newBitmap = null;
		Bitmap bitmap = dragElement.getElementBitmap();
		if (bitmap == null)
			return null;
		if (bitmap.getConfig() == null) {
			newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			newBitmap = bitmap.copy(bitmap.getConfig(), true);
		}
		return newBitmap;
	}

	/**
	 * Sets the draging layout.
	 * 
	 * @param dragSource
	 *            the drag source
	 * @param dragElement
	 *            the drag element
	 * @param dragingLayout
	 *            the draging layout
	 */
	private void setDragingLayout(DragSource dragSource,
			DragElement dragElement, ViewGroup dragingLayout) {

		if (dragElement.getDragingLayout() != null) {
			// The element's layout is used first, then the source's, then the manager's window.
			// Each must be an AbsoluteLayout or the cast throws.
			layout = (AbsoluteLayout) dragElement.getDragingLayout();
		} else {
			if (dragSource.getDragingLayout() != null) {
				layout = (AbsoluteLayout) dragSource.getDragingLayout();
			} else {
				layout = (AbsoluteLayout) dragingLayout;
			}
		}

	}

	/**
	 * On animation start.
	 */
	@Override
	protected void onAnimationStart() {
		dragElement.onDragViewAnimationStarted(this);
	}

	/**
	 * On animation end.
	 */
	@Override
	protected void onAnimationEnd() {
		dragElement.onDragViewAnimationEnded(this);
	}

	/**
	 * On draw.
	 * 
	 * @param canvas
	 *            the canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		dragElement.drawOnDragingView(canvas, getWidth(), getHeight());
	}

	/**
	 * On detached from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmap is recycled on detach, so a removed view cannot be shown again with it.
		if (mBitmap != null)
			mBitmap.recycle();
	}

	/**
	 * Show.
	 * 
	 * @param registrationX
	 *            the registration x
	 * @param registrationY
	 *            the registration y
	 */
	public void show(int registrationX, int registrationY) {
		mLayoutParams = new AbsoluteLayout.LayoutParams(getViewWidth(dragElement.getDrawViewBitmapScale()),
				getViewHeight(dragElement.getDrawViewBitmapScale()),
				registrationX, registrationY);
		// The position given to the constructor is overwritten here with the padding offset
		// applied.
		mLayoutParams.x = dragElement.getDragViewLeftPading() + registrationX;
		mLayoutParams.y = dragElement.getDragViewTopPading() + registrationY;

		layout.addView(this, mLayoutParams);
		// DragManager routes touch events to this drag only while this is true.
		isDraged = true;
	}

	protected int getViewWidth(float scale) {
		int result = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Scale 1 keeps WRAP_CONTENT. Otherwise the view is measured with unspecified mode, so a
		// 200 px image at scale 0.5 is 100 px wide.
		if (scale != 1) {
			measure(1000, 1000);
			int measuredWidth = getMeasuredWidth();
			result = (int) (measuredWidth * scale);
		}
		return result;
	}
	
	protected int getViewHeight(float scale) {
		int result = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (scale != 1) {
			measure(1000, 1000);
			int measuredHeight = getMeasuredHeight();
			result = (int) (measuredHeight * scale);
		}
		return result;
	}
	

	/**
	 * Move.
	 * 
	 * @param registrationX
	 *            the registration x
	 * @param registrationY
	 *            the registration y
	 */
	public void move(int registrationX, int registrationY) {
		mLayoutParams.x = dragElement.getDragViewLeftPading() + registrationX;
		mLayoutParams.y = dragElement.getDragViewTopPading() + registrationY;
		layout.updateViewLayout(this, mLayoutParams);
	}

	/**
	 * Change bitmap.
	 * 
	 * @param bitmap
	 *            the bitmap
	 */
	public void changeBitmap(Bitmap bitmap) {
		// The new bitmap becomes owned by this view and is recycled on the next change or on
		// detach.
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = bitmap;
		setImageBitmap(mBitmap);
	}

	/**
	 * Removes the view from its layout.
	 */
	public void remove() {
		// Removing twice does nothing.
		if (isDraged) {
			layout.removeView(this);
			isDraged = false;
		}
	}

	/**
	 * Gets the drag element.
	 * 
	 * @return the drag element
	 */
	public DragElement getDragElement() {
		return dragElement;
	}

}
