/*
 * Step sequencer on an 8 by 8 grid: rows are pitches, columns are time steps, and a tap toggles a
 * cell in played. While the screen is resumed, a Timer advances column every 500 ms and plays the
 * sound of each marked row in that column from a dedicated SoundPool. It then posts to the UI
 * thread to update the playing marks of the visible cells. NoteAdapter sizes and colours each cell
 * from the screen width. The timer is recreated in onResume and cancelled in onPause.
 */
package pl.quanenex.kubus.gry2.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.common.AddOns;

public class Notes extends MainActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	GridView keyboard;
	/**
	 * The index is the row: row r plays sounds[r], giving one sound per row.
	 */
	int[] sounds = { R.raw.sound_1, R.raw.sound_2_a, R.raw.sound_3,
			R.raw.sound_4_a, R.raw.sound_5, R.raw.sound_6, R.raw.sound_7,
			R.raw.sound_8 };

	private static final int NOTES_TIME = 500;

	/**
	 * A cell's index is row * COLS + col.
	 */
	int[] colors = new int[ROWS * COLS];
	/**
	 * True where the user marked a cell; the timer thread reads it and the UI thread writes it.
	 */
	boolean[] played = new boolean[ROWS * COLS];
	/**
	 * The step last played. It starts at 0 and the first tick moves it to 1, so column 0 sounds on
	 * the eighth tick.
	 */
	private int column = 0;

	private SoundPool soundPool;
	private AudioManager mgr;
	private float volume;
	private HashMap<Integer, Integer> soundsMap = new HashMap<Integer, Integer>();

	private static final int ROWS = 8;
	private static final int COLS = 8;

	NoteAdapter adapter;

	ImageView backButton;
	ImageView resetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
		prepareSoundPool();
		createView();
		showBanner(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		prepareNotesTimer();
	}

	@Override
	protected String getPageId() {
		return "YOUR_ADS_PAGE_ID";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume builds a new one.
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Releases this screen's pool; super.onDestroy then releases the inherited one.
		soundPool.release();
		super.onDestroy();
	}

	private void resetSounds() {
		Arrays.fill(played, false);
		// Redraws the cells, so getView resets every button level to 0.
		adapter.notifyDataSetChanged();
	}

	private void prepareSoundPool() {
		// One stream per row, so all rows of one column can sound together.
		soundPool = new SoundPool(ROWS, AudioManager.STREAM_MUSIC, 0);
		mgr = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Full volume, independent of the stream level that the inherited pool uses.
		volume = 1;

		for (int i : sounds) {
			loadToSoundPool(i);
		}
	}

	public void playSound(int sound) {
		soundPool
				.play(soundsMap.get(sound), volume, volume, 1, 0, 1f);
	}

	private void loadToSoundPool(int id) {
		int id_sound = soundPool.load(this, id, 1);
		soundsMap.put(id, id_sound);
	}

	private Timer timer;

	private void prepareNotesTimer() {
		Log.d("prepareNotesTimer", "prepareNotesTimer");
		timer = new Timer();
		// The first tick runs at once and then repeats every NOTES_TIME, so one pass over the 8
		// columns takes 4 seconds.
		timer.scheduleAtFixedRate(new PlayNotesTask(), 0, NOTES_TIME);
	}

	private void createView() {
		keyboard = (GridView) findViewById(R.id.keyboard);
		adapter = new NoteAdapter();
		keyboard.setAdapter(adapter);
		keyboard.setOnItemClickListener(this);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		resetButton = (ImageView) findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(AddOns.getTypeface(this, AddOns.FONT_BOLD));
	}

	public int coordToIndex(int row, int col) {
		return row * COLS + col;
	}

	/**
	 * Inverse of coordToIndex: 19 gives row 2, col 3, and 2 * 8 + 3 is 19.
	 */
	public int[] indexToCoord(int i) {
		int row = i / COLS;
		int col = i - (row * COLS);
		return new int[] { row, col };
	}

	class PlayNotesTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread and wraps from 7 back to 0.
			column = (column + 1) % COLS;
			Log.d("PlayNotesTask", "" + column);
			for (int row = 0; row < ROWS; row++) {
				if (played[coordToIndex(row, column)])
					playSound(sounds[row]);
			}
			// View changes must happen on the UI thread, so they are posted through the grid; the
			// runnable reads column at the time it runs.
			keyboard.post(new Runnable() {

				@Override
				public void run() {
					changeNotesForColumn(column);
				}
			});

		}
	}

	private void changeNotesForColumn(int column) {
		// The grid's children cover only the visible cells; adding first_visible turns a child
		// index into an adapter position.
		int first_visible = keyboard.getFirstVisiblePosition();
		int length = keyboard.getChildCount();
		for (int i = 0; i < length; i++) {
			int position = first_visible + i;
			View img = keyboard.getChildAt(i)
					.findViewById(R.id.note_plaing);
			if (img == null)
				continue;
			// position % COLS is the cell's column.
			if (position % COLS == column) {
				// A marked cell in the current column flips its mark: a hidden mark becomes
				// visible and a visible one becomes hidden.
				if (played[position]) {
					if (img.getVisibility() != View.VISIBLE) {
						img.setVisibility(View.VISIBLE);
						continue;
					}
					if (img.getVisibility() == View.VISIBLE) {
						img.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Cells outside the current column lose their mark.
				if (img.getVisibility() == View.VISIBLE) {
					img.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		played[position] = !played[position];
		ImageView btn = (ImageView) view.findViewById(R.id.note_button);
		// Level 1 selects note_on and level 0 selects note_off, matching the levels set up in
		// getView.
		btn.getDrawable().setLevel(played[position] ? 1 : 0);
	}

	class NoteAdapter extends BaseAdapter {

		LayoutInflater inflater;
		WindowManager wm;
		Display display;
		int width;
		int height;
		AbsListView.LayoutParams params;
		RelativeLayout.LayoutParams params2;
		int radius;

		public NoteAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prepareColors();
			wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			// Example: a display 480 pixels wide gives a width of 60 and a height of 60 * 140 /
			// 116 = 72, with padding 4 and radius 9 after integer division.
			width = display.getWidth() / COLS;
			height = width * 140 / 116;
			params = new GridView.LayoutParams(width, height);
			int padding = width * 8 / 116;
			radius = width * 18 / 116;
			params2 = new RelativeLayout.LayoutParams(width, height);
			params2.setMargins(padding, padding, padding, padding);
		}

		@Override
		public int getCount() {
			return colors.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.note_item, parent, false);
			GradientDrawable bcg = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							colors[position], colors[position] });
			Log.i("convertView", width + ":" + height);
			convertView.setLayoutParams(params);
			bcg.setCornerRadius(radius);
			// The playing mark is the cell colour with rounded corners, layered under the note
			// image.
			Drawable[] layers = { bcg, getResources().getDrawable(R.drawable.note) };
			LayerDrawable playing = new LayerDrawable(layers);

			LevelListDrawable states = new LevelListDrawable();
			View playing_view = convertView.findViewById(R.id.note_plaing);
			playing_view.setLayoutParams(params2);
			playing_view.setBackgroundDrawable(playing);
			states.addLevel(1, 1, getResources().getDrawable(R.drawable.note_on));
			states.addLevel(0, 0, getResources().getDrawable(R.drawable.note_off));
			ImageView button = (ImageView) convertView.findViewById(R.id.note_button);
			button.setImageDrawable(states);
			button.getDrawable().setLevel(played[position] ? 1 : 0);
			
			int[] coords = indexToCoord(position);
			// Shows the playing mark only for a marked cell in the column last played.
			if (played[position]) {
				if (coords[1] == column) {
					Log.d("Zaznaczam", "pozycja: " + position + " kolumna:"
							+ column);
					playing_view.setVisibility(View.VISIBLE);
				} else {
					playing_view.setVisibility(View.INVISIBLE);
				}
			} else {
				playing_view.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	public void prepareColors() {
		for (int i = 0; i < colors.length; i++) {
			// Spreads hues evenly over the 64 cells, so cell 16 gets hue 90; saturation and value
			// stay fixed.
			colors[i] = Color.HSVToColor(new float[] { 360f * i
					/ colors.length, .90234375f, .8046875f });
		}
	}
	
	@Override
	public void onClick(View v) {
		// The click plays through the inherited pool, not through this screen's note pool.
		mPlaySound(R.raw.click);
		if (v == backButton) {
			onBackPressed();
		}
		if (v == resetButton) {
			resetSounds();
		}
	}
}
