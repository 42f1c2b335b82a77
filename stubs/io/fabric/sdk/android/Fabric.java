/*
 * Stand-in for the Fabric SDK (not on Maven Central): starting the kits needs nothing here, the
 * Crashlytics stand-in keeps its reports by itself.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
