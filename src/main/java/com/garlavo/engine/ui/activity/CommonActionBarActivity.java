package com.garlavo.engine.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity that will not launch application before running.
 *
 */
public class CommonActionBarActivity extends AppCompatActivity
        implements ComponentProvider, CommonActivityDelegate.OrientationListener {
    /**
     * One delegate per activity, kept for its lifetime.
     */
    private final CommonActivityDelegate delegate = new CommonActivityDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each callback calls super first and then the delegate, so the delegate sees the
        // framework state already updated.
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        delegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        delegate.onDestroy();
    }

    /**
     * Checks whether delegate has been resumed.
     *
     * @return Whether delegate has been resumed.
     */
    public boolean isDelegateReady() {
        // Reflects delegate.isResumed(), not the activity's own resumed state.
        return delegate.isResumed();
    }

    /**
     * Runs specified runnable code once the delegate has reached the given state.
     *
     * @param state The state to check.
     * @param runnable The code to run once the delegate has reached the state.
     */
    public void postRunnable(int state, Runnable runnable) {
        // Valid state values are those understood by CommonActivityDelegate.runWhenState.
        delegate.runWhenState(state, runnable);
    }

    /**
     * Gets a component instance.
     *
     * @param componentClass The class of component to get.
     * @param <T> The type of component to get.
     * @return An instance of that component.
     */
    @Override
    public <T> T getComponent(Class<T> componentClass) {
        // Reached by FragmentLookup.findComponent when a fragment looks up through this activity.
        return delegate.getComponent(componentClass);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean measured) {
        // Do nothing.
    }
}
