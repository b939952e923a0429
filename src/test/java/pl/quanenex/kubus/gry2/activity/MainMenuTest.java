/*
 * Robolectric tests of MainMenu: the two game buttons, the ad banner over the content, and the
 * rating dialog on the fifth entry. enter builds and resumes a fresh MainMenu each time, and the
 * enter_count value in AppClass.mPrefs carries the count from one entry to the next. The tests
 * read that value to check that rating or the third button stores -1 and the second button stores
 * 0.
 */
package pl.quanenex.kubus.gry2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.foxcode.ads_library.AdsMain;
import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.application.AppClass;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private MainMenu enter() {
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	private Intent click(MainMenu menu, int id) {
		menu.findViewById(id).performClick();
		// Each click must also play the click sound through the activity's own mSoundPool, checked
		// through its Robolectric shadow.
		assertTrue(shadowOf(menu.mSoundPool).wasResourcePlayed(R.raw.click));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// FLAG_ACTIVITY_CLEAR_TOP must be set; the bitmask test passes whatever other flags come
		// with it.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return intent;
	}

	@Test
	public void buttonsOpenTheGamesAndTheBannerLiesOverTheContent() {
		MainMenu menu = enter();
		assertEquals(PuzzleMenu.class.getName(), click(menu, R.id.puzzle_button).getComponent().getClassName());
		assertEquals(Notes.class.getName(), click(menu, R.id.note_button).getComponent().getClassName());
		ViewGroup content = menu.findViewById(android.R.id.content);
		// Two children: the layout, and the banner's container added after it at index 1, which
		// the content frame draws on top.
		assertEquals(2, content.getChildCount());
		assertTrue(((ViewGroup) content.getChildAt(1)).getChildAt(0) instanceof AdsMain);
	}

	private Dialog rateDialogOnFifthEntry() {
		// The earlier dialog may be null or left from a previous call; four entries must leave it
		// unchanged, and the fifth must show a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 4; i++) {
			enter();
			assertSame(before, ShadowDialog.getLatestDialog());
		}
		enter();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private int enterCount() {
		return AppClass.mPrefs.getInt("enter_count", 0);
	}

	@Test
	public void rateOpensTheStoreAndNeverAsksAgain() {
		Dialog dialog = rateDialogOnFifthEntry();
		dialog.findViewById(R.id.rating_dialog_bt_1).performClick();
		// The first button must start a store view of the app's package and close the dialog.
		Intent store = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=pl.quanenex.kubus.gry2"), store.getData());
		assertFalse(dialog.isShowing());
		assertEquals(-1, enterCount());
		// Six more entries, more than the five that brought the dialog before, must show no new
		// dialog while the count stays at -1.
		for (int i = 0; i < 6; i++) enter();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateWithoutAStoreAppOpensTheWebPage() {
		// With checkActivities on, startActivity throws for any intent no activity resolves, so
		// the store intent fails and only the http filter registered below can take the fallback.
		shadowOf(Host.app()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		// An implicit intent needs CATEGORY_DEFAULT in the filter to match it.
		web.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Web"));
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.Web"), web);
		rateDialogOnFifthEntry().findViewById(R.id.rating_dialog_bt_1).performClick();
		Intent page = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=pl.quanenex.kubus.gry2"), page.getData());
	}

	@Test
	public void laterStartsTheCountAgainAndNoNeverAsks() {
		Dialog dialog = rateDialogOnFifthEntry();
		// The second button closes the dialog and puts the count back to 0, so five more entries
		// bring the dialog again.
		dialog.findViewById(R.id.rating_dialog_bt_2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, enterCount());
		Dialog again = rateDialogOnFifthEntry();
		// The third button closes it and stores the same -1 that rating stores.
		again.findViewById(R.id.rating_dialog_bt_3).performClick();
		assertFalse(again.isShowing());
		assertEquals(-1, enterCount());
	}
}
