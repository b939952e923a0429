/*
 * ImageView showing one puzzle piece that acts as both a drag source and a drag area. Picking it
 * up in dragFromSource plays a sound and calls calculateAfterDrag on the hosting PuzzleBoard,
 * hides the view, marks it empty, and returns a DragElementPuzzle built from its bitmap and init
 * data. A failed drag, a forced end, or a drop back on the source all go through onDragFailure,
 * which shows the piece again. A successful drop leaves it hidden. The context is cast to
 * PuzzleBoard, so the view must live in that activity.
 */
package pl.quanenex.kubus.gry2.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.renvivo.drag.DragAreaChecker;
import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.activity.PuzzleBoard;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape;

public class DragPuzzle extends ImageView implements DragSource,DragAreaChecker
{
	protected final int SOURCE_MAX_ELEMENTS=1;
	protected OccupyListener occupyListener=null;
	protected SourceStageListener sourceStageListener=null;
	/**
	 * Becomes true when a drag lifts the piece and becomes false again only through onDragFailure.
	 * After a successful drop it stays true.
	 */
	protected boolean isEmpty=false;
	int cell;
	PuzzleShape shape;
	int puzzleNumber;
	Point offset;
	private boolean	isIn= false;

	/**
	 * Cache for getVisibleRect. It is filled once on the first call and never recomputed, so later
	 * moves or layout changes of the view are not reflected.
	 */
	private Rect	rect	= null;

	public DragPuzzle(Context context)
	{
		super(context);

	}

	public DragPuzzle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragPuzzle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public int getCell()
	{
		return cell;
	}

	public void setCell(int cell)
	{
		this.cell = cell;
	}

	public PuzzleShape getShape()
	{
		return shape;
	}

	public void init(int number,PuzzleShape shape, Point offset)
	{
		this.shape = shape;
		this.puzzleNumber = number;
		this.offset = offset;
	}

	@Override
	public boolean isEmpty()
	{
		return isEmpty;
	}

	/**
	 * Always true, so checkOccupyListener(true) reaches onFull whenever a listener is set.
	 */
	@Override
	public boolean isFull()
	{
		return true;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public void removeDragElement(DragElement dragElement)
	{
		//nothing to do
	}

	public void createDragElements()
	{
		// nothing to do
	}

	/**
	 * The dragged bitmap keeps scale 1.0. The paddings shift it by the touch point. A touch
	 * at (40, 25) gives paddings of -40 and -25.
	 */
	protected DragElement createElement(float x, float y)
	{
		Log.i("xy", ":" + x + ":" + y);
		DragElementPuzzle de = new DragElementPuzzle(this);
		// The cast requires the image drawable to be a BitmapDrawable; any other drawable type
		// throws ClassCastException here.
		Bitmap b = ((BitmapDrawable) getDrawable()).getBitmap();
		float scale = 1.0f;
		de.setBitmap(b);
		de.setDrawViewBitmapScale(scale);
		// offset the dragged bitmap so the touch point stays under the finger
		de.leftPading = (int) (-scale * x);
		de.topPading = (int) (-scale * y);
		// Passes this source's values from init. If init was never called, the element gets 0 and
		// two nulls, the field defaults.
		de.init(puzzleNumber,shape, offset);
		return de;
	}

	@Override
	public DragElement dragFromSource(float viewX, float viewY)
	{	
		((PuzzleBoard)getContext()).mPlaySound(R.raw.pick_puzzle);
		this.setVisibility(View.GONE);
		// Set before calculateAfterDrag runs, so anything reading isEmpty during that call already
		// sees the piece as lifted.
		isEmpty=true;
		((PuzzleBoard)getContext()).calculateAfterDrag();
		return createElement(viewX, viewY);
	}

	@Override
	public void setSourceStageListener(SourceStageListener listener)
	{
		this.sourceStageListener=listener;

	}

	@Override
	public SourceStageListener getSourceStageListener()
	{
		return sourceStageListener;
	}

	@Override
	public void chooseDragElementToDraging(DragElement dragElement)
	{
		//nothing

	}

	@Override
	public boolean onDragSuccess(int x, int y, DragTarget dragTarget,DragView dragView)
	{
		// removeDragElement does nothing here and false is returned. The view stays GONE and
		// isEmpty stays true, so the piece remains off its source.
		removeDragElement(dragView.getDragElement());
		return false;
	}

	@Override
	public boolean onDragFailure(int x, int y, DragView dragView)
	{
		// Undoes dragFromSource: the view becomes visible again and isEmpty is cleared.
		// onDragForceEnd and onSourceDrop both route here.
		this.setVisibility(View.VISIBLE);
		isEmpty=false;
		return false;
	}

	/**
	 * With increasing=true, onFull fires whenever a listener is set, because isFull is always
	 * true. With false, onEmpty fires only while a drag has the piece lifted.
	 */
	protected void checkOccupyListener(boolean increasing)
	{
		if(occupyListener!=null)
		{
			if(increasing)
			{
				if(isFull())
					occupyListener.onFull();
			}
			else
			{
				if(isEmpty())
					occupyListener.onEmpty();
			}
		}
	}

	@Override
	public void onDragForceEnd(DragView dragView)
	{
		onDragFailure(0, 0, dragView);

	}

	@Override
	public boolean onSourceDrop(int viewX, int viewY, DragView dragView,int dx, int dy)
	{
		// A drop back onto the source counts as a failed drag. dx and dy are passed as
		// coordinates, but onDragFailure does not use them.
		return onDragFailure(dx, dy, dragView);
	}

	@Override
	public void setOccupyListener(OccupyListener listener)
	{
		occupyListener=listener;
	}

	@Override
	public OccupyListener getOccupyListener()
	{
		return occupyListener;
	}

	@Override
	public ViewGroup getDragingLayout()
	{
		return null;
	}

	@Override
	public void setDragingLayout(ViewGroup layout)
	{
		// nothing

	}

	@Override
	public void setSourceClickListener(SourceClickListener listener)
	{
		// nothing

	}

	@Override
	public boolean isIn()
	{
		return isIn;
	}

	@Override
	public SourceClickListener getSourceClickListener()
	{
		return null;
	}
	@Override
	public Rect getVisibleRect()
	{
		if (rect == null)
		{
			rect = new Rect();
			getGlobalVisibleRect(rect);
		}
		return rect;
	}

	@Override
	public void onEntered()
	{
		isIn = true;
		// The blue background marks the pointer being inside this area. onLeave resets it to
		// transparent, and isIn reports the current state.
		setBackgroundColor(Color.BLUE);
		Log.i("areaK", "enter");
	}

	@Override
	public void onBeeingInside()
	{
		Log.i("areaK", "beeing in");
	}

	@Override
	public void onLeave()
	{
		setBackgroundColor(Color.TRANSPARENT);
		isIn = false;
		Log.i("areaK", "left");
	}

}
