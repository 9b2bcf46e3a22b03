/*
 * Static wrapper over android.util.Log that builds each tag from a prefix, the module name and a
 * fixed suffix. Verbose, debug and info print only after setEnabled(true); warn and error always
 * print. The flag is a process-wide static shared by every caller.
 */
package com.garlavo.android.tracking.core2;

import android.util.Log;

public class TrackingLog {

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        TrackingLog.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose(String moduleName, String log) {
        if (enabled) {
            Log.v(tag(moduleName), log);
        }
    }

    public static void debug(String moduleName, String log) {
        if (enabled) {
            Log.d(tag(moduleName), log);
        }
    }

    public static void info(String moduleName, String log) {
        if (enabled) {
            Log.i(tag(moduleName), log);
        }
    }

    public static void warn(String moduleName, String log) {
        Log.w(tag(moduleName), log);
    }

    public static void error(String moduleName, String log) {
        Log.e(tag(moduleName), log);
    }

    private static String tag(String moduleName) {
        // For module "Core" the tag is "NLTracking_Core(4.3.4)".
        return "NLTracking_" + moduleName + "(4.3.4)";
    }
}
