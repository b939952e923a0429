// Stand-in for Fabric, which no reachable registry serves: it logs the kits it is started with
// and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static class Kit {
	}

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
		}
	}
}
