/*
 * Shared lifecycle logic for the base fragments: each host forwards its callbacks here, and the
 * delegate maps them onto a StateRunQueue and a LifecycleTracker. Create, start, resume, pause,
 * stop and destroy step the queue through created, started, resumed, started, created and idle, so
 * deferred work runs on each resume. Orientation is reported once when the activity is created,
 * and afterwards only when a configuration change alters it.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.engine.ui.assist.StateRunQueue;
import com.garlavo.loader.LifecycleTracker;

public class FragmentDelegate implements FragmentHost {
    protected final Fragment fragment;
    /**
     * Stays 0 until onActivityCreated records the first orientation.
     */
    private int lastOrientation;
    private final OrientationListener host;
    private final StateRunQueue stateQueue;
    private final LifecycleTracker lifecycleTracker;

    public FragmentDelegate(Fragment fragment, OrientationListener host) {
        this.fragment = fragment;
        this.host = host;
        stateQueue = new StateRunQueue();
        lifecycleTracker = new LifecycleTracker();
    }

    // region Life Cycle calls.
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
        stateQueue.setState(StateRunQueue.STATE_CREATED);
        lifecycleTracker.onCreate();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        dispatchOrientation(fragment.getResources().getConfiguration().orientation, false);
    }

    public void onStart() {
        stateQueue.setState(StateRunQueue.STATE_STARTED);
    }

    public void onResume() {
        stateQueue.setState(StateRunQueue.STATE_RESUMED);
        lifecycleTracker.onResume();
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        dispatchOrientation(newConfig.orientation, true);
    }

    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing the fragment count as pause and resume for the tracker only, and the
        // queue state is left unchanged.
        if (hidden) lifecycleTracker.onPause();
        else lifecycleTracker.onResume();
    }

    public void onPause() {
        stateQueue.setState(StateRunQueue.STATE_STARTED);
        lifecycleTracker.onPause();
    }

    public void onStop() {
        stateQueue.setState(StateRunQueue.STATE_CREATED);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
        stateQueue.setState(StateRunQueue.STATE_IDLE);
        lifecycleTracker.onDestroy();
    }

    public void onDetach() {
    }
    // endregion

    @Override
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public <T> T findHost(Class<T> type) {
        // Unchecked cast guarded by the assignability test, so asking for a type the fragment's
        // class does not extend or implement returns null.
        return type.isAssignableFrom(fragment.getClass()) ? (T) fragment : null;
    }

    public boolean isQueueIdle() {
        return stateQueue.isIdle();
    }

    public void runWhenState(int state, Runnable runnable) {
        stateQueue.runWhenState(state, runnable);
    }

    protected void dispatchOrientation(int orientation, final boolean orientationChanged) {
        // Initial reports always go through, while a change goes through only if it differs. For
        // example, last 1 (portrait) then new 2 (landscape) dispatches, and a second 2 is skipped.
        if (!orientationChanged || lastOrientation != orientation) {
            lastOrientation = orientation;
            if (host != null) {
                host.onOrientationChanged(orientation, orientationChanged);
            }
        }
    }


    public interface OrientationListener {
        void onOrientationChanged(int orientation, boolean changed);
    }
}
