/*
 * Mirrors the activity proxy for support fragments. It records each fragment lifecycle step as a
 * bracketed Crashlytics log line, naming the fragment by a class-name-and-hash description taken
 * at construction. Start through destroy arrive through lifecycle annotations after registration,
 * while creation and activity results are logged by explicit calls from the fragment.
 */
package com.garlavo.engine.ui.assist;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;

public class FabricFragmentProxy implements LifecycleObserver {
    private String description;
    private Fragment fragment;

    public FabricFragmentProxy(Fragment fragment) {
        this.fragment = fragment;
        description = describe(fragment);
    }

    public void logCreate(Bundle state) {
        // Reads the fragment's arguments directly, so it must run before onDestroy clears the
        // fragment reference.
        String log = "Fragment onCreate:" + description + ", savedInstanceState:" + state + " , arguments:" + fragment.getArguments();
        log(log);
    }

    public void logActivityResult(int requestCode, int resultCode, Intent intent) {
        // Extras are appended only for a non-null intent, and a null intent prints as "null"
        // through string concatenation.
        String log = "Fragment onActivityResult:" + description + ", requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + intent + (intent == null ? "" : ", extras:" + intent.getExtras());
        log(log);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        log("Fragment onStart:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        log("Fragment onResume:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        log("Fragment onPause:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        log("Fragment onStop:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        log("Fragment onDestroy:" + description);
        fragment = null;
    }

    private String describe(Object obj) {
        // Returns null for a null object, which every later message would then print as "null".
        return obj == null ? null : obj.getClass().getName() + "@" + Integer.toHexString(obj.hashCode());
    }

    public void log(String msg) {
        Crashlytics.log("[" + msg + "]");
    }
}
