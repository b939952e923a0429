// Stand-in for Crashlytics (crash reporting), which no reachable registry serves: a kit that
// Fabric.with accepts; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
