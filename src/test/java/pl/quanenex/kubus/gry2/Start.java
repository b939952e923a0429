/*
 * End-to-end start run. It starts GameServer on the data folder, launches the activity the package
 * manager names as launcher, waits for the activity that one starts, and builds that too. It then
 * prints each visible text or content description in its view tree and saves the decor view as a
 * PNG named after that activity's class. The server is stopped in finally, so a failed step still
 * frees its port.
 */
package pl.quanenex.kubus.gry2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The app's start on the Robolectric host (the README's start command): the game server stand-in
 * runs on this machine, Robolectric creates the Application from the manifest, the launcher
 * activity starts as on a device, and the screen it opens next is started, printed and saved as
 * target/mainmenu.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameServer server = Host.server("stubs/gameserver/data");
		try {
			// getLaunchIntentForPackage resolves the MAIN and LAUNCHER activity from the merged
			// manifest.
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// The launcher activity must start the next screen by itself; nextStartedActivity
			// waits up to ten seconds for it.
			Activity screen = launch(Host.nextStartedActivity());
			System.out.println("Reached screen: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			View root = screen.getWindow().getDecorView();
			// Uses the size the decor view got from Robolectric's layout pass; createBitmap needs
			// both width and height above zero.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// The simple class name is lower-cased, so MainMenu gives target/mainmenu.png.
			File file = new File("target/" + screen.getClass().getSimpleName().toLowerCase() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + file.getPath());
		} finally {
			server.stop();
		}
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("Starting " + intent.getComponent().getShortClassName());
		return Host.open(intent);
	}

	private void print(View view) {
		// A view that is not VISIBLE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// A TextView with empty text falls through to the content description check, like any
		// other view.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
