package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served by any registry):
 * the kit that Fabric.with starts, and its breadcrumb log, written to the Android log under the
 * tag "Crashlytics" once the kit is started.
 */
public class Crashlytics {

    static volatile boolean started;

    public static void start() {
        started = true;
    }

    /**
     * The message goes only to the Android log, and is dropped before start. The Crashlytics SDK's
     * log(String) instead keeps it for the next crash report.
     */
    public static void log(String message) {
        if (started) {
            Log.i("Crashlytics", message);
        }
    }
}
