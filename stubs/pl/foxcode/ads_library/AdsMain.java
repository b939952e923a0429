// Stand-in for the banner view of the ads library, which no reachable registry serves: an empty
// view that shows no ad and fetches nothing.
package pl.foxcode.ads_library;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdsMain extends View {

	public AdsMain(Activity activity, String pageId, boolean banner) {
		super(activity);
		Log.i("AdsMain", "banner for page " + pageId);
	}

	public void reloadView() {
		Log.i("AdsMain", "reload");
	}
}
