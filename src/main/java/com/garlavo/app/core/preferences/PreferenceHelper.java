/*
 * Static wrappers over the app's default SharedPreferences that accept a null Context: with one,
 * writes do nothing and reads return null.
 */
package com.garlavo.app.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    public static SharedPreferences getPreferences(final Context context) {
        // A null Context yields null, and every method below checks for that before touching
        // preferences.
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(final Context context, final String key, final String value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate getString sees the new value.
            editor.apply();
        }
    }

    public static String getString(final Context context, final String key) {
        String value = null;
        final SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // A missing key also yields null, so callers cannot tell an absent key from a null
            // context.
            value = preferences.getString(key, null);
        }
        return value;
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        final SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * The result is boxed so a null context can return null; defaultValue applies only when
     * preferences exist and the key is missing.
     */
    public static Boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
        Boolean value = null;
        final SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            value = preferences.getBoolean(key, defaultValue);
        }
        return value;
    }
}
