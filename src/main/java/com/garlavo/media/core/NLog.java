/*
 * Thin static wrappers over android.util.Log. log() writes under the fixed NeuPlayer tag, while d
 * and e take the caller's tag.
 */
package com.garlavo.media.core;

import android.util.Log;

/**
 * Logging of the media core. log() takes an android.util.Log priority; lower values are logged
 * as verbose.
 */
public class NLog {
    public static final String TAG = "NeuPlayer";

    public static void log(int level, String message) {
        // The priority is clamped into VERBOSE..ASSERT, so 0 is logged as VERBOSE and 10 as
        // ASSERT.
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
