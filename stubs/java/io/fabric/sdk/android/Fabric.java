package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (io.fabric.sdk.android:fabric, not served by any registry): with() starts
 * the given kits.
 */
public class Fabric {

    /**
     * The context and the kit objects are ignored here, while real Fabric initializes each kit it
     * is given.
     */
    public static void with(Context context, Crashlytics... kits) {
        if (kits.length > 0) {
            Crashlytics.start();
        }
    }
}
