/*
 * Robolectric application whose only change points the app's native library folder at its data
 * folder right after the base context is attached.
 */
package com.garlavo.speedway.application;

import android.content.Context;

/**
 * SWApplication under Robolectric, which leaves the app's native library folder unset: Fresco's
 * SoLoader needs one to start (it loads nothing from it here).
 */
public class TestSWApplication extends SWApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir;
    }
}
