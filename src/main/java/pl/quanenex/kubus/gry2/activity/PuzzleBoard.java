/*
 * Runs one jigsaw level: it loads the level row whose id arrives in the intent, decodes the full
 * picture for the generator and the preview, and builds one draggable view per grid cell from the
 * piece images on external storage, placed in a shuffled, scrollable tray. The drag manager moves
 * pieces between the tray and the target board view, and placements and removals are reported
 * through addPuzzleToGrid, which updates board and indexes and checks for a finished level. The
 * order in onCreate matters: setUp sets rows, cols, the generator and the drag manager,
 * preparePuzzle needs all of these to build the pieces, and initView then attaches everything.
 */
package pl.quanenex.kubus.gry2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.renvivo.drag.DragManager;
import pl.renvivo.drag.DragWindow;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.common.AddOns;
import pl.quanenex.kubus.gry2.drag.DragPuzzle;
import pl.quanenex.kubus.gry2.drag.PuzzleTargetView;
import pl.quanenex.kubus.gry2.model.PuzzleModel;
import pl.quanenex.kubus.gry2.model.PuzzleTable;
import pl.quanenex.kubus.gry2.puzzle.PuzzleGenerator;
import pl.quanenex.kubus.gry2.puzzle.PuzzleShape;

public class PuzzleBoard extends MainActivity implements View.OnClickListener {
		
	DragManager dragManager = null;
	/**
	 * Shape placed at each grid cell, indexed col + row * cols; preparePuzzle fills it with
	 * PuzzleShape.DEFAULT.
	 */
	PuzzleShape[] board;
	/**
	 * Piece number held by each grid cell, or -1 when the cell is empty; the level is solved once
	 * cell i holds piece i for every i.
	 */
	int[] indexes;
	boolean finished = false;
	PuzzleModel pm;
	PuzzleGenerator pg;
	LinearLayout container = null;
	int rows, cols;
	List<DragPuzzle> puzzles = new ArrayList<DragPuzzle>();
	/**
	 * Factor applied to every piece bitmap so that the widest piece gets the R.dimen.puzzle_width
	 * width.
	 */
	protected float puzzle_scale = 1;
	/**
	 * Scroll step for the tray, in pixels. A value of 0 means it is not measured yet, so the first
	 * scroll reads it once layout has given the parent a height.
	 */
	private int container_change = 0;
	Bitmap bmp;
	ImageView up, down, preview, backButton, prevButton;

	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Both getters index arrays created in preparePuzzle, so a valid grid runs from 0 to
	 * rows*cols-1.
	 */
	public PuzzleShape getPuzzleAt(int grid)
	{
		return board[grid];
	}
	
	public int getIndexAt(int grid)
	{
		return indexes[grid];
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.puzzle_board);
		Intent intent = getIntent();		
		// A missing extra falls back to id 0.
		int levelId = intent.getIntExtra(getString(R.string.extra_level_number), 0);		
		pm = (PuzzleModel) PuzzleTable.getInstance().findOne("id = ?", new String[]{ "" + levelId}, null);		
		setUp();
		try
		{		
			preparePuzzle();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			showErrorDialog();
		}
		initView();		
	}
	
	private void setUp()
	{	
		rows = pm.getHeight();
		cols = pm.getWidth();
	
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/img");
		String photoPath = new File(dir, pm.getImageName()).toString();
				
		BitmapFactory.Options options = new BitmapFactory.Options();		
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    
	    // Reads the image from assets under levels/ first. Only when that open throws does it
	    // decode the same file name from the img folder on external storage.
	    try (InputStream in = getAssets().open("levels/" + pm.getImageName())) {
			bmp = BitmapFactory.decodeStream(in);
			Log.i("image", "from assets");
		} catch (IOException e) {
			e.printStackTrace();
			bmp = BitmapFactory.decodeFile(photoPath, options);
			Log.i("image", "from sd");
		}
	    
		pg = new PuzzleGenerator(this, bmp, rows, cols);
				
		dragManager = new DragManager(this);
    	DragWindow drag_window = (DragWindow) findViewById(R.id.drag_window);    	
    	drag_window.setDragManager(dragManager);
	}

	/**
	 * Called with puzzle -1 when a piece leaves a cell. Every call rescans all cells, so on a 2x2
	 * board indexes {0,1,2,3} finishes the level, while {1,0,2,3} or any -1 does not. When solved,
	 * it plays the applause, shows the dialog and sets finished.
	 */
	public void addPuzzleToGrid(int grid_position, int puzzle, PuzzleShape puzzle_shape) {

		if(puzzle == -1) {
			Log.i("grid_remove", ""+grid_position);
		}
		else {
			Log.d("grid_add", grid_position + ": added puzzle " + puzzle + " : " + puzzle_shape);
		}

		this.board[grid_position] = puzzle_shape;
		this.indexes[grid_position] = puzzle;
		
		boolean solved = true;
		for(int i = 0; i < cols*rows; i ++) {
			if(indexes[i] != i) {
				solved = false;
			}
		}

		if(solved) {
			mPlaySound(R.raw.applause);
			createCongratulationsDialog(pm.getName()).show();
			finished = true;
		}
	}

	private Dialog createCongratulationsDialog(String level_name)
	{
		final Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
		d.setContentView(R.layout.congratulations);
				
		String text = getString(R.string.finished) + " " + level_name;
		
		TextView title = (TextView) d.findViewById(R.id.title);
		title.setTypeface(AddOns.getTypeface(this, AddOns.FONT_NORMAL));
				
		TextView ok = (TextView) d.findViewById(R.id.ok_bt);		
		ok.setTypeface(AddOns.getTypeface(this, AddOns.FONT_NORMAL));
		
		TextView level_name_tv = (TextView) d.findViewById(R.id.level);
		level_name_tv.setTypeface(AddOns.getTypeface(this, AddOns.FONT_NORMAL));
		level_name_tv.setText(text);
						
		ok.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				mPlaySound(R.raw.click);
				d.dismiss();				
			}
		});	
		
		return d;
	}

	/**
	 * Maps a pixel point to a row-major cell, with square cells of puzzle_size. Example: size 100,
	 * cols 4, point (250,130) gives col 2, row 1, which is cell 6.
	 */
	private int pointToGridCell(int x, int y, int puzzle_size) {
		int col = x / puzzle_size;
		int row = y / puzzle_size;		
		return col + row * cols;
	}

	/**
	 * If a piece file cannot be decoded, decodeFile returns null and getWidth throws a
	 * NullPointerException, which onCreate catches to show the error dialog.
	 */
	private void preparePuzzle()throws NullPointerException
	{
		container = (LinearLayout)findViewById(R.id.container);		
		
		int size = cols * rows;

		this.board = new PuzzleShape[size];
		Arrays.fill(this.board, PuzzleShape.DEFAULT);

		this.indexes = new int[size];
		Arrays.fill(this.indexes, -1);
		
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/puzzle");
		int max_width = 0;
		for(int i = 0; i < size; i ++) {			
			File f = new File(dir, pm.getPuzzleImageName(i));
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			if( bitmap.getWidth() > max_width )
			{
				max_width = bitmap.getWidth();
			}
			DragPuzzle image = new DragPuzzle(this);			
			image.setAdjustViewBounds(true);
			image.setImageBitmap(bitmap);		
			// Measures the view so that its measured size can seed the first layout params, before
			// the scale is known.
			image.measure(10000, 10000);
			image.setLayoutParams(new ViewGroup.LayoutParams(image.getMeasuredWidth(), image.getMeasuredHeight()));
			// The piece keeps its own number, its shape type derived from its grid position, and
			// the generator's offset for that position.
			image.init(i, PuzzleGenerator.puzzleTypeForPuzzle(i, rows, cols), pg.getPuzzleOffset(i));
			dragManager.addDragSource(image);
			puzzles.add(image);		
		}
		// The scale needs the width of every piece, so sizes are set in a second pass. Example:
		// puzzle_width 150px and a widest piece of 300px give 0.5, so a 240x300 piece becomes
		// 120x150.
		puzzle_scale = calculatePuzzleScale(max_width);
		for(DragPuzzle puzzle : puzzles){
			setPuzzleParameters(puzzle);
		}
		// Shuffling only reorders the tray. Each piece still carries the number given in init, so
		// solving does not depend on this order.
		Collections.shuffle(puzzles);		
	}
	
	private void setPuzzleParameters(DragPuzzle puzzle){
		Bitmap bitmap = ((BitmapDrawable)puzzle.getDrawable()).getBitmap();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(bitmap.getWidth()*puzzle_scale), (int)(bitmap.getHeight()*puzzle_scale));
		params.topMargin = 10;
		params.bottomMargin = 10;
		puzzle.setLayoutParams(params);
	}

	private void initView() {
		for(DragPuzzle dp: puzzles) {
			container.addView(dp);
		}		
		
		// The target is registered as both drop target and drag source, so pieces already placed
		// can be dragged off again.
		PuzzleTargetView target = (PuzzleTargetView)findViewById(R.id.puzzle_target_view);
		dragManager.addDragTarget(target);
		dragManager.addDragSource(target);
		int boardSize = AddOns.getAllowedBitmapSize(this);
		
		RelativeLayout boardContainer = (RelativeLayout) findViewById(R.id.board_layers);
		// The board is a centered square whose side comes from AddOns.getAllowedBitmapSize.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boardSize, boardSize);		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		boardContainer.setLayoutParams(params);
		
		target.init(cols, rows, pg.getPuzzleHeight());
		
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		prevButton = (ImageView) findViewById(R.id.prev_button);
		prevButton.setOnClickListener(this);
		
		up = (ImageView) findViewById(R.id.up_button);
		up.setOnClickListener(this);
		
		down = (ImageView) findViewById(R.id.down_button);
		down.setOnClickListener(this);
		
		preview = (ImageView) findViewById(R.id.preview);
	}

	@Override
	public void onClick(View v) {
		mPlaySound(R.raw.click);
		if (v == backButton)
		{
			super.onBackPressed();
		} 
		else if (v == prevButton)
		{
			togglePreview();
		}
		else if (v == up)
		{
			scrollContainer(true);
		}
		else if (v == down)
		{
			scrollContainer(false);
		}		
	}

	/**
	 * Moving up scrolls by the step or by the remaining scrollY, whichever is smaller: with a step
	 * of 200 and scrollY 150, it scrolls by -150 and ends at 0. Moving down is bounded by the
	 * bottom of the last visible piece: with height 400, step 200, scrollY 0 and bottom 500, 400 <
	 * 500 but 600 > 500, so it calls scrollTo(0, 100).
	 */
	protected void scrollContainer(boolean toTop) 
	{		
		if( container_change == 0)
		{			
			container_change = ((View) container.getParent()).getHeight() / 2;
		}
		if(container != null)
		{
			int scrollY = container.getScrollY();
			if( toTop && scrollY > 0)
			{				
				if( scrollY > container_change)
				{
					container.scrollBy(0, -container_change);
				}
				else
				{
					container.scrollBy(0, -scrollY);
				}
			}
			else if( !toTop )
			{
				View view = getLastVisiblePuzzle();
				if(view != null)
				{
					int bottom = view.getBottom();
					int height = container.getHeight();
					if( height + scrollY < bottom)
					{						
						if( height + container_change + scrollY <= bottom ) 
						{
							container.scrollBy(0, container_change);							
						}
						else
						{
							container.scrollTo(0, bottom-height);
						}
					}
				}
			}
		}		
	}
	
	@Override
	protected void onPause() {
		// Ends any drag still in progress before the activity loses focus.
		dragManager.forceEndDragIfNeeded();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * After a drag, if the tray is scrolled past its last visible piece, it is pulled back so that
	 * piece's bottom meets the parent's bottom, or to the top when the pieces no longer fill it.
	 */
	public void calculateAfterDrag()
	{
		int scrollY = container.getScrollY();
		int height = ((View)container.getParent()).getHeight();
		View view = getLastVisiblePuzzle();
		if (view != null)
		{
			int bottom = view.getBottom();
			
			if( scrollY + height > bottom)
			{
				// Example: a parent height of 600 with the last piece's bottom at 400 gives max(0,
				// -200), so the tray goes back to 0.
				container.scrollTo(0, Math.max(0, bottom - height));
			}
		}	
	}
	
	/**
	 * Walks the tray children from last to first and returns the last one that is VISIBLE. Returns
	 * null when the tray is empty or every child is hidden.
	 */
	protected View getLastVisiblePuzzle() {
		int length = container.getChildCount();
		for(int i = length-1; i >= 0; i--)
		{
			View view = container.getChildAt(i);
			if(view.getVisibility() == View.VISIBLE)
			{				
				return view;
			}
		}
		return null;
	}
	
	/**
	 * The button's selected state tracks whether the preview shows the full level bitmap.
	 * Deselecting clears the image.
	 */
	private void togglePreview()
	{
		if(!prevButton.isSelected())
		{
			preview.setImageBitmap(bmp);	
		}
		else
		{
			preview.setImageBitmap(null);			
		}	
		prevButton.setSelected(!prevButton.isSelected());
	}
	
	protected float calculatePuzzleScale(int max_bitmap_width)
	{
		// The dimension is truncated to whole pixels before the ratio is taken.
		int view_width = (int)(getResources().getDimension(R.dimen.puzzle_width));
		return (float)view_width/max_bitmap_width;
	}
	
	private void showErrorDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.error_title);
	    builder.setMessage(R.string.error_message);
	    // The only button dismisses the dialog and finishes the activity, so the level is left.
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()	    
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	dialog.dismiss();
	            finish();
	        }
	    });

	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
}
