/*
 * Static helpers that size puzzle bitmaps to the screen and choose fonts.
 * getPuzzleResolutionString picks the fixed square size closest to the space from
 * getAllowedBitmapSize and caches the result in preferences.
 */
package pl.quanenex.kubus.gry2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

import pl.quanenex.kubus.gry2.R;

public class AddOns {

	public static final int FONT_NORMAL = 0;
	public static final int FONT_BOLD = 1;

	public static int getAllowedBitmapSize(Context ctxt) {
		WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float scrollWidth = ctxt.getResources().getDimension(R.dimen.puzzle_scroll_width);
		float margin = ctxt.getResources().getDimension(R.dimen.puzzle_board_margin);

		int width = display.getWidth();
		int height = display.getHeight();

		// Example: width 1280, scroll 200, height 720, margin 20 gives min(1080, 720) minus 60,
		// which is 660.
		return (int) (Math.min((int) (width - scrollWidth), height) - 3 * margin);
	}

	public static String getPuzzleResolutionString(Context ctxt) {
		SharedPreferences prefs = ctxt.getSharedPreferences(
				ctxt.getString(R.string.preferences), Context.MODE_PRIVATE);
		String res = prefs.getString(ctxt.getString(R.string.prefs_resolution), "");
		// An empty value means nothing is cached yet; once a value is stored, it is returned
		// without any new measurement.
		if (res.equals("")) {

			int[] resolutions = {320, 480, 640, 720};
			int space = AddOns.getAllowedBitmapSize(ctxt);
			int[] offsets = new int[resolutions.length];
			for (int i = 0; i < resolutions.length; i++) {
				offsets[i] = Math.abs(space - resolutions[i]);
			}

			int bestFit = resolutions[0];
			int smallestOffset = offsets[0];
			// The strict comparison keeps the earlier, smaller size on a tie. For space 660 the
			// offsets are 340, 180, 20 and 60, so the result is "640x640"; for space 400 the
			// offsets tie at 80 and 320 wins.
			for (int i = 0; i < resolutions.length; i++) {
				if (offsets[i] < smallestOffset) {
					smallestOffset = offsets[i];
					bestFit = resolutions[i];
				}
			}

			res = String.valueOf(bestFit) + "x" + String.valueOf(bestFit);

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(ctxt.getString(R.string.prefs_resolution), res);
			edit.commit();
		}

		return res;
	}

    /**
     * Any value other than FONT_BOLD, not only FONT_NORMAL, gives the regular font.
     */
    public static Typeface getTypeface(Context ctxt, int font){
        if (font == FONT_BOLD){
            return Typeface.createFromAsset(ctxt.getAssets(), "ObelixPro-cyr.ttf");
        }
        else{
            return Typeface.createFromAsset(ctxt.getAssets(), "segoeprb.ttf");
        }
    }

}
