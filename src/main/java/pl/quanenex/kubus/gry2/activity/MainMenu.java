/*
 * Start screen with two image buttons: one opens PuzzleMenu and the other opens Notes, each after
 * a click sound from the inherited pool. On creation it shows the banner, whose page id comes from
 * a string resource, and runs the rating-dialog counter once.
 */
package pl.quanenex.kubus.gry2.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

import pl.quanenex.kubus.gry2.R;

public class MainMenu extends MainActivity implements View.OnClickListener {

	

	ImageView puzzle;
	ImageView notes;
	private SoundPool soundPool = null;
	private HashMap soundPoolMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		puzzle = (ImageView) findViewById(R.id.puzzle_button);
		puzzle.setOnClickListener(this);
		notes = (ImageView) findViewById(R.id.note_button);
		notes.setOnClickListener(this);

		showBanner(getApplicationContext());
		displayRoatingDialogIfNeed();

	}

	@Override
	public void onClick(View v) {
		
		mPlaySound(R.raw.click);
		
		Intent intent = null;
		if (v == puzzle) {
			intent = new Intent(this, PuzzleMenu.class);
		} else if (v == notes) {
			intent = new Intent(this, Notes.class);
		}
		// CLEAR_TOP finishes any activities above an existing instance of the target, so repeated
		// navigation does not stack duplicate screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}

	@Override
	protected String getPageId() {
		return getString(R.string.banner_ads_id);
	}
	
	private void loadSounds() {
		soundPool = new SoundPool(64, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap(3);
	}
}
