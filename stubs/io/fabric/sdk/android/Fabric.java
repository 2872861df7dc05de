/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric, which is not served here: starting kits only
 * logs them to Logcat.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
    }
}
