/*
 * Base activity for the game screens: it ties analytics sessions to the lifecycle, owns a small
 * sound pool of four interface effects, and can add an ad banner. A subclass turns the banner on
 * by returning a page id from getPageId and then calling showBanner. A launch counter kept in
 * AppClass.mPrefs under enter_count drives a rating dialog. The dialog's buttons either reset that
 * counter or freeze it with -1. The sound pool is built in onCreate and released in onDestroy, so
 * mPlaySound can be used only between those two calls.
 */
package pl.quanenex.kubus.gry2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.inmobi.adtracker.androidsdk.IMAdTracker;

import java.util.HashMap;

import pl.foxcode.ads_library.AdsMain;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.application.AppClass;

public abstract class MainActivity extends Activity {

	/**
	 * Created by the first showBanner call; once it is non-null, later calls only reload it.
	 */
	protected AdsMain ads = null;

	AudioManager mMgr;
	SoundPool mSoundPool;
	/**
	 * Playback volume in the range 0 to 1, fixed at creation as the music stream's current level
	 * divided by its maximum.
	 */
	float mVolume;
	/**
	 * Maps a raw resource id to the id that SoundPool returned when loading it.
	 */
	private HashMap<Integer, Integer> mSoundsMap = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMAdTracker.getInstance().init(getApplicationContext(), "YOUR_INMOBI_APP_ID");

		mPrepareSoundPool();

		// Makes the hardware volume keys adjust the music stream, which is the stream the sound
		// pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
	protected void onStart() {
		super.onStart();
		AppClass.analytics.reportActivityStart(this);
		FlurryAgent.onStartSession(this);
		// The timed event opened here is closed in onStop before the session ends, so start and
		// stop run in mirrored order.
		FlurryAgent.logEvent(getEventId(), true);
	}

	@Override
	protected void onStop() {
		FlurryAgent.endTimedEvent(getEventId());
		FlurryAgent.onEndSession(this);
		AppClass.analytics.reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mSoundPool.release();
		super.onDestroy();
	}

	private String getEventId() {
		// Uses the runtime class, so each subclass logs under its own name.
		return getClass().getName();
	}

	protected String getPageId() {
		// Returning null means no banner; showBanner does nothing unless a subclass overrides
		// this.
		return null;
	}

	protected void showBanner(Context context) {
		String page_id = getPageId();
		if (page_id != null) {
			if (ads != null) {
				ads.reloadView();
			} else {
				Log.i("cretae banner", "create");
				// The full-size RelativeLayout is added on top of the existing content with
				// addContentView, so the banner does not replace the screen's own layout.
				RelativeLayout parent = new RelativeLayout(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				parent.setLayoutParams(params);
				ads = new AdsMain(this, page_id, true);
				ads.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				parent.addView(ads);
				addContentView(parent, params);
			}
		}
	}

	/* sounds */

	private void mPrepareSoundPool() {
		// At most two of these effects can play at the same time.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		float streamVolumeCurrent = mMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: level 7 of a maximum of 15 gives a volume of about 0.47.
		mVolume = streamVolumeCurrent / streamVolumeMax;
		mLoadToSoundPool(R.raw.click);
		mLoadToSoundPool(R.raw.applause);
		mLoadToSoundPool(R.raw.pick_puzzle);
		mLoadToSoundPool(R.raw.drop_puzzle);
	}

	private void mLoadToSoundPool(int id) {
		int id_sound = mSoundPool.load(this, id, 1);
		mSoundsMap.put(id, id_sound);
	}

	/**
	 * The argument must be one of the four raw ids loaded in mPrepareSoundPool, because the map
	 * holds no others.
	 */
	public void mPlaySound(int sound) {
		mSoundPool.play(mSoundsMap.get(sound), mVolume, mVolume, 1, 0, 1f);
	}

	/* Rate dialog */
	public void displayRoatingDialogIfNeed() {

		// Stored values 0 through 3 are only incremented. The call that reads 4 shows the dialog
		// and stores 5, so the dialog appears on the fifth call. A stored -1 stops both counting
		// and the dialog.
		int count = AppClass.mPrefs.getInt("enter_count", 0);
		if (count == 4 && count != -1) {
			RoatingDialog dialog = new RoatingDialog(this);
			dialog.show();
		}
		if (count != -1) {
			putEnterCount(count + 1);
		}

	}

	private void putEnterCount(int count) {
		SharedPreferences.Editor editor = AppClass.mPrefs.edit();
		editor.putInt("enter_count", count);
		editor.commit();
	}

	/**
	 * Dialog with three choices; each choice rewrites enter_count and closes the dialog.
	 */
	class RoatingDialog extends Dialog implements View.OnClickListener {

		public RoatingDialog(Context context) {
			super(context);
			setContentView(R.layout.rating_dialog);
			setTitle(getResources().getString(R.string.rote_application));
			// The back button cannot dismiss it, so the dialog closes only through a button that
			// rewrites the counter.
			setCancelable(false);
			setOnClickForElements();
		}

		private void setOnClickForElements() {
			findViewById(R.id.rating_dialog_bt_1).setOnClickListener(this);
			findViewById(R.id.rating_dialog_bt_2).setOnClickListener(this);
			findViewById(R.id.rating_dialog_bt_3).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rating_dialog_bt_1) {
				String appName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appName)));
				} catch (ActivityNotFoundException anfe) {
					// Falls back to the web store page when no app handles the market scheme.
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appName)));
				}
				// Storing -1 stops displayRoatingDialogIfNeed from counting or showing the dialog
				// again.
				putEnterCount(-1);
				cancel();
			} else if (id == R.id.rating_dialog_bt_2) {
				// Resetting to 0 makes the dialog return on the fifth call after this.
				putEnterCount(0);
				cancel();
			} else if (id == R.id.rating_dialog_bt_3) {
				putEnterCount(-1);
				cancel();
			}
		}
	}
}
