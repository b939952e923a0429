/*
 * Checks three things about the puzzle resolution. On a 600x424dp screen the allowed bitmap size
 * is 400 and the resolution is 320x320. That resolution is remembered in the app's preferences, so
 * it stays after the screen becomes 800x600dp. Once those preferences are cleared, the larger
 * screen picks 640x640.
 */
package pl.quanenex.kubus.gry2.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;

@RunWith(RobolectricTestRunner.class)
public class AddOnsTest {

	@Test
	@Config(qualifiers = "w600dp-h424dp")
	public void resolutionIsTheNearestSizeTheSmallerOnATieAndIsKept() {
		Context app = Host.app();
		assertEquals(400, AddOns.getAllowedBitmapSize(app));
		assertEquals("320x320", AddOns.getPuzzleResolutionString(app));
		RuntimeEnvironment.setQualifiers("w800dp-h600dp");
		assertEquals("320x320", AddOns.getPuzzleResolutionString(app));
		app.getSharedPreferences(app.getString(R.string.preferences), 0).edit().clear().commit();
		assertEquals("640x640", AddOns.getPuzzleResolutionString(app));
	}
}
