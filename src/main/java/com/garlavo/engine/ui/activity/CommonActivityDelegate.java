/*
 * Keeps an activity's lifecycle reflected in three places. Each callback the activity forwards
 * sets a StateRunQueue state, updates the LifecycleTracker where it has a matching method, and
 * then notifies whatever global ActivityCallbacks listener is set at that moment. Orientation is
 * handled on its own path: onCreate reports the starting value, and onConfigurationChanged reports
 * only real changes to the OrientationListener. Other code reads isResumed, queues work with
 * runWhenState and finds the activity by type through getComponent, all of it answered from state
 * these callbacks keep.
 */
package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garlavo.engine.application.lifecycle.ActivityCallbacks;
import com.garlavo.engine.ui.assist.StateRunQueue;
import com.garlavo.loader.LifecycleTracker;

/**
 * Mirrors activity lifecycle calls into a run queue, a LifecycleTracker and the global
 * ActivityCallbacks listener. The owning activity must forward every callback for the state to
 * stay correct.
 */
public class CommonActivityDelegate implements ComponentProvider {
    /**
     * Holds runnables against a state. The callbacks below move it through CREATED, STARTED and
     * RESUMED and back, and it ends at IDLE.
     */
    private final StateRunQueue stateQueue;
    private final Activity activity;
    private final OrientationListener listener;
    /**
     * Created and owned by this delegate. It is fed only onCreate, onResume, onPause and
     * onDestroy, so start and stop never reach it.
     */
    private final LifecycleTracker lifecycleTracker;
    /**
     * Starts at 0 and is overwritten by the initial dispatch in onCreate, so later change calls
     * compare against a real orientation.
     */
    private int lastOrientation;

    public CommonActivityDelegate(Activity act, OrientationListener listener) {
        activity = act;
        this.listener = listener;
        stateQueue = new StateRunQueue();
        lifecycleTracker = new LifecycleTracker();
    }

    public void onCreate(Bundle savedInstanceState) {
        stateQueue.setState(StateRunQueue.STATE_CREATED);
        lifecycleTracker.onCreate();
        // The first orientation is always reported, with changed=false, so the listener sees the
        // starting value even if it never changes.
        dispatchOrientation(activity.getResources().getConfiguration().orientation, false);

        // Looked up on every call because the global listener may be unset (null) or replaced at
        // any time.
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onCreated(activity, savedInstanceState);
        }
    }

    public void onStart() {
        // Starting and stopping mirror each other: STARTED here, back to CREATED in onStop.
        stateQueue.setState(StateRunQueue.STATE_STARTED);
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) lifecycleCallbacks.onStarted(activity);
    }

    public void onResume() {
        stateQueue.setState(StateRunQueue.STATE_RESUMED);
        lifecycleTracker.onResume();
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) lifecycleCallbacks.onResumed(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Sent as a change, so a configuration change that leaves the orientation as it was, such
        // as a locale change, reaches no listener.
        dispatchOrientation(newConfig.orientation, true);
    }

    public void onPause() {
        // Pausing drops back to STARTED, so isResumed() turns false and new runnables queue until
        // the next onResume.
        stateQueue.setState(StateRunQueue.STATE_STARTED);
        lifecycleTracker.onPause();
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) lifecycleCallbacks.onPaused(activity);
    }

    public void onStop() {
        stateQueue.setState(StateRunQueue.STATE_CREATED);
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) lifecycleCallbacks.onStopped(activity);
    }

    public void onSaveInstanceState(Bundle outState) {
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) lifecycleCallbacks.onSaveState(activity, outState);
    }

    public void onDestroy() {
        // IDLE discards any runnables still waiting for a resume.
        stateQueue.setState(StateRunQueue.STATE_IDLE);
        lifecycleTracker.onDestroy();
        ActivityCallbacks.LifecycleListener lifecycleCallbacks = ActivityCallbacks.getCallbacks();
        if (lifecycleCallbacks != null) lifecycleCallbacks.onDestroyed(activity);
    }

    public boolean isResumed() {
        return stateQueue.isResumed();
    }

    /**
     * Passes the runnable straight to the queue. Whether it runs now or later depends on the state
     * the callbacks last set.
     */
    public void runWhenState(int state, Runnable runnable) {
        stateQueue.runWhenState(state, runnable);
    }

    /**
     * Returns the activity only when its class is type or a subtype of it. For example,
     * Activity.class yields the activity and an unrelated interface yields null.
     */
    @Override public <T> T getComponent(Class<T> type) {
        return type.isAssignableFrom(activity.getClass()) ? (T) activity : null;
    }

    protected void dispatchOrientation(int orientation, final boolean orientationChanged) {
        // Change calls are dropped when the value matches the last one seen. With last 1, a new 1
        // is skipped and a new 2 is dispatched with changed=true.
        if (!orientationChanged || lastOrientation != orientation) {
            // Recorded even when no listener is set, so later comparisons stay correct.
            lastOrientation = orientation;
            if (listener != null)
                listener.onOrientationChanged(orientation, orientationChanged);
        }
    }

    /**
     * Receives the Configuration orientation value and whether it is a change or the first report.
     */
    public interface OrientationListener {
        void onOrientationChanged(int orientation, boolean changed);
    }
}
