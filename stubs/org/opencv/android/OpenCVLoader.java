// Stand-in for OpenCV's Android loader, which runs only on Android: it loads the native library
// of org.openpnp:opencv for this machine.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {

	/**
	 * True when the native library is loaded.
	 */
	public static boolean initDebug() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			Log.e("OpenCVLoader", "cannot load OpenCV", e);
			return false;
		}
	}
}
