/*
 * Writes activity lifecycle breadcrumbs to the Crashlytics log, so a crash report shows which
 * activity instance went through which callbacks. The lifecycle-annotated methods fire once the
 * object is registered as an observer. Creation, new intents and activity results are logged only
 * when the owner calls the matching log method. Every message names the activity by a description
 * fixed at construction, and the activity reference is dropped on destroy.
 */
package com.garlavo.engine.ui.assist;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

public class FabricActivityProxy implements LifecycleObserver {
    /**
     * Class name plus hex identity hash, computed once so later messages need no live activity
     * reference.
     */
    private String description;
    private Activity activity;

    public FabricActivityProxy(Activity activity) {
        this.activity = activity;
        description = describe(activity);
    }

    public void logCreate(Bundle state) {
        // The activity is null after onDestroy, so the intent falls back to null instead of being
        // read from the activity.
        Intent intent = activity == null ? null : activity.getIntent();
        String log = "Activity onCreate:" + description + ", intent:" + intent + (intent == null ? "" : ", extras:" + intent.getExtras()) + ", savedInstanceState:" + state;
        log(log);
    }

    public void logNewIntent(Intent intent) {
        String log = "Activity onNewIntent:" + description + ", intent:" + intent + (intent == null ? "" : ", extras:" + intent.getExtras());
        log(log);
    }

    public void logActivityResult(int requestCode, int resultCode, Intent intent) {
        String log = "Activity onActivityResult:" + description + ", requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + intent + (intent == null ? "" : ", extras:" + intent.getExtras());
        log(log);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        log("Activity onStart:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        log("Activity onResume:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        log("Activity onPause:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        log("Activity onStop:" + description);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        log("Activity onDestroy:" + description);
        // From here on only the cached description identifies the activity, and logCreate would
        // log a null intent.
        activity = null;
    }

    private String describe(Object obj) {
        return obj == null ? null : obj.getClass().getName() + "@" + Integer.toHexString(obj.hashCode());
    }

    public void log(String msg) {
        Crashlytics.log("[" + msg + "]");
    }
}
