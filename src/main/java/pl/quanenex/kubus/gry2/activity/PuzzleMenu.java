/*
 * Shows every level in a grid in the order the table returns them, each with its name and a
 * thumbnail read from assets or external storage. Tapping a level checks that every piece image is
 * present in the puzzle folder. If any is missing, a background task decodes the full picture,
 * renders each piece with PuzzleGenerator and writes it as a PNG, then opens the board; otherwise
 * the board opens at once. The tapped level is shared between the click handler and the task
 * through seletedLevel. The layout and list are built only when OpenCV loads.
 */
package pl.quanenex.kubus.gry2.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;

import pl.renvivo.android.model.DatabaseRow;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.common.AddOns;
import pl.quanenex.kubus.gry2.model.PuzzleModel;
import pl.quanenex.kubus.gry2.model.PuzzleTable;
import pl.quanenex.kubus.gry2.puzzle.PuzzleGenerator;

public class PuzzleMenu extends MainActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ImageView home;
	GridView levelList;
	LevelAdapter adapter;
	Context context = this;
	List<PuzzleModel> levels = new ArrayList<PuzzleModel>();
	/**
	 * Set on each tap; the loading task's callbacks read it to title the dialog and start the
	 * game.
	 */
	PuzzleModel seletedLevel;
	
	@Override
	protected String getPageId()
	{
		return "BKaFKfoG";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When OpenCV fails to load, only an error is logged; no layout is set, and the banner is
		// still shown.
		if (!OpenCVLoader.initDebug()) {
            Log.e("OPEN CV", "NIE MOZNA WCZYTA\u0106 BIBLIOTEKI!!");
        } else {            
            setContentView(R.layout.puzzle_menu);
    		prepareData();
    		initView();
        }
		showBanner(getApplicationContext());
	}
	
	private void initView()
	{
		home = (ImageView) findViewById(R.id.home_button);		
		home.setOnClickListener(this);
		
		levelList = (GridView) findViewById(R.id.level_selection);
		adapter = new LevelAdapter(this);
		levelList.setAdapter(adapter);
		levelList.setOnItemClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(AddOns.getTypeface(this, AddOns.FONT_BOLD));				
	}
	
	private void prepareData()
	{
		// Each row is cast to PuzzleModel, and grid positions index this list directly.
		DatabaseRow[] data = PuzzleTable.getInstance().findAll("id");				
		for (DatabaseRow r : data) {
			levels.add((PuzzleModel) r);
		}
	}
	
	@Override
	public void onClick(View v) {
		mPlaySound(R.raw.click);
		if (v == home)
			super.onBackPressed();
	}
			
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		mPlaySound(R.raw.click);
		seletedLevel = levels.get(pos);
		if (!puzzleBitmapsExist(pos))
		{
			new GeneratePuzzleTask().execute(levels.get(pos));
		}
		else
		{
			startGame(seletedLevel);
		}
	}
	
	/**
	 * Checks width*height files named by getPuzzleImageName, the same names PuzzleBoard decodes,
	 * and returns false at the first one missing; a 3x4 level checks indices 0 to 11.
	 */
	private boolean puzzleBitmapsExist(int pos)
	{
		PuzzleModel pm = levels.get(pos);
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/puzzle");		
		for (int i = 0; i < pm.getWidth() * pm.getHeight(); i++)
		{
			String fName = pm.getPuzzleImageName(i);
			File f = new File(dir, fName);
			if (!f.exists())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground writes the piece
	 * files, and onPostExecute dismisses the dialog and opens the board.
	 */
	private class GeneratePuzzleTask extends AsyncTask<PuzzleModel, Void, Void>
	{
		Dialog pd;

		@Override	
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            startGame(seletedLevel);
        }
		
		@Override
		protected void onPreExecute() {
			pd = createLoadingDialog(seletedLevel.getName());
			pd.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(PuzzleModel... pm) 
		{
			int rows = pm[0].getHeight();
			int cols = pm[0].getWidth();						
		
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/img");
			File puzzleDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/puzzle");
			String photoPath = new File(dir, pm[0].getImageName()).toString();
								
	    	Bitmap originalBitmap;
	    	    
	    	BitmapFactory.Options options = new BitmapFactory.Options();		
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Uses the same fallback as the board: assets under levels/ first, then the img folder
			// on external storage.
			try (InputStream in = context.getAssets().open("levels/" + pm[0].getImageName())) {
				originalBitmap = BitmapFactory.decodeStream(in);
				Log.i("image", "from assets");
			} catch (IOException e) {
				e.printStackTrace();
				originalBitmap = BitmapFactory.decodeFile(photoPath, options);
				Log.i("image", "from sd");
			}
						
			PuzzleGenerator pg = new PuzzleGenerator(PuzzleMenu.this, originalBitmap, rows, cols);
			       
			// Each piece is compressed into memory as a PNG at quality 100, then written to the
			// puzzle folder. An IOException for one piece is only printed, and the loop goes on to
			// the next.
			for (int i = 0; i < cols * rows; i++)
			{
				Bitmap puzzleBmp = pg.generatePuzzleBitmap(i);
				
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();				
				puzzleBmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
														
				File f = new File(puzzleDir, pm[0].getPuzzleImageName(i));
				try {
					f.createNewFile();
					try (FileOutputStream fo = new FileOutputStream(f)) {
						fo.write(bytes.toByteArray());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
			return null;
		}
	}
	
	private void startGame(PuzzleModel puzzle)
	{
		Intent intent = new Intent(this, PuzzleBoard.class);
		// Passes the level id under the extra key that PuzzleBoard reads in onCreate.
		intent.putExtra(getString(R.string.extra_level_number), puzzle.getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * The dialog has no close control; GeneratePuzzleTask dismisses it when generation ends.
	 */
	private Dialog createLoadingDialog(String level_name)
	{
		final Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
		d.setContentView(R.layout.loading_level);
				
		String loading = getString(R.string.loading) + " " + level_name;
		
		TextView title = (TextView) d.findViewById(R.id.title);
		title.setTypeface(AddOns.getTypeface(this, AddOns.FONT_NORMAL));
		
		TextView level_name_tv = (TextView) d.findViewById(R.id.level);
		level_name_tv.setTypeface(AddOns.getTypeface(this, AddOns.FONT_NORMAL));
		level_name_tv.setText(loading);		
		
		return d;
	}
	
	/**
	 * getItem and getItemId return placeholders; the click handler indexes levels by position
	 * instead.
	 */
	private class LevelAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		File dir;
			
		@Override
		public int getCount() {
			return levels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			PuzzleModel pm = levels.get(position);	
			if (convertView == null)
				convertView = inflater.inflate(R.layout.puzzle_menu_item, parent, false);			
			
			// Fits five square cells beside 8 spacings: a parent 1000px wide with 10px spacing
			// gives (1000 - 80) / 5 = 184px per side.
			int width = (int) ((parent.getWidth() - 8 * getResources().getDimension(R.dimen.level_list_spacing))/5);
			
			RelativeLayout image = (RelativeLayout) convertView.findViewById(R.id.image);		
			image.setLayoutParams(new LinearLayout.LayoutParams(width, width));  
						
			TextView levelName = (TextView) convertView.findViewById(R.id.level_name);
			levelName.setTypeface(AddOns.getTypeface(PuzzleMenu.this, AddOns.FONT_NORMAL));
			levelName.setText(pm.getName());			
			
			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumbnail);
			
			// The thumbnail is decoded again on every getView call, assets first, then the img
			// folder.
			String photoPath = new File(dir, pm.getThumbImageName()).toString();
			
			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try (InputStream in = context.getAssets().open("levels/" + pm.getThumbImageName())) {
				bitmap = BitmapFactory.decodeStream(in);
				Log.i("thumb", "from assets");
			} catch (IOException e) {
				bitmap = BitmapFactory.decodeFile(photoPath, options);
				Log.i("thumb", "from sd");
				e.printStackTrace();
			}
			
			thumb.setImageBitmap(bitmap);		
			
			return convertView;
		}
		
		/**
		 * Resolves the inflater and the external-storage img folder once for all rows.
		 */
		public LevelAdapter(Context context)
		{
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);	
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.sd_path) + "/img");						
		}		
	}

}
