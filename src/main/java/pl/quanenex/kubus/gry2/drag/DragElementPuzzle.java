/*
 * Drag element that carries one puzzle piece's shape, number and offset while it is dragged.
 * DragPuzzle fills these through init when a drag starts, and the constructor gives each new
 * element a bitmap scale of 1.4.
 */
package pl.quanenex.kubus.gry2.drag;

import android.graphics.Point;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragView;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape;

public class DragElementPuzzle extends DragElement
{
	PuzzleShape shape;
	int puzzleNumber;
	Point offset;
	public PuzzleShape getShape()
	{
		return shape;
	}
	
	public void setShape(PuzzleShape shape)
	{
		this.shape = shape;
	}
	
	public int getPuzzleNumber()
	{
		return puzzleNumber;
	}
	public void setPuzzleNumber(int puzzleNumber)
	{
		this.puzzleNumber = puzzleNumber;
	}
	
	public Point getOffset()
	{
		return offset;
	}

	public void setOffset(Point offset)
	{
		this.offset = offset;
	}


	public DragElementPuzzle(DragSource source)
	{
		super(source);
		// Field inherited from DragElement; every element created through this constructor starts
		// at 1.4.
		dragViewBitmapScale=1.4f;
	}

	@Override
	public void onDragViewAnimationStarted(DragView dragView)
	{
		dragView.invalidate();
	}

	@Override
	public void onDragViewAnimationEnded(DragView dragView)
	{
	}

	/**
	 * The offset Point is stored by reference, so the element shares the same Point object the
	 * caller passes in.
	 */
	public void init(int number,PuzzleShape shape, Point offset)
	{
		this.shape = shape;
		this.puzzleNumber = number;
		this.offset = offset;
	}
}
