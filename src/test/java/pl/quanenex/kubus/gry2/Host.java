/*
 * Helpers the Robolectric tests share. They start a GameServer on the port named in the app's
 * api_url string, idle the main looper until a condition holds, fetch and build the next started
 * activity, and make folders under the app's sd_path string. waitUntil idles many times over, so
 * results that arrive late are still seen.
 */
package pl.quanenex.kubus.gry2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The host's part in tests, as a device does it: the game server on this machine, started
 * activities, the main looper.
 */
public final class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static GameServer server(String folder) throws Exception {
		// Uri.getPort gives -1 when api_url names no port, so the string must carry an explicit
		// one.
		return new GameServer(new File(folder), Uri.parse(app().getString(R.string.api_url)).getPort());
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Idles the looper before each check and sleeps 20 ms between checks, for up to 10,000 ms
		// of wall time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		throw new AssertionError("timed out");
	}

	public static Intent nextStartedActivity() throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the intent out, since a lambda can't assign a
		// captured local.
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, as a launch on a
		// device does.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A folder of the app's on external storage, made as Splash makes it.
	 */
	public static File sd(String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ app().getString(R.string.sd_path) + "/" + name);
		// The result of mkdirs is ignored because it is false when the folder exists already.
		dir.mkdirs();
		return dir;
	}
}
