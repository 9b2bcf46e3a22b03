package com.garlavo.engine.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity that will not launch application before running.
 * 
 */
public class CommonActivity extends FragmentActivity
        implements ComponentProvider, CommonActivityDelegate.OrientationListener {
    /**
     * One delegate per activity instance, used for every lifecycle callback.
     */
    private final CommonActivityDelegate delegate = new CommonActivityDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs before the delegate in every callback, so the delegate sees updated framework
        // state.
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
     * Gets a component instance.
     *
     * @param componentClass The class of component to get.
     * @param <T> The type of component to get.
     * @return An instance of that component.
     */
    @Override
    public <T> T getComponent(Class<T> componentClass) {
        // FragmentLookup.findComponent asks this after the parent fragments.
        return delegate.getComponent(componentClass);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean measured) {
        // Do nothing.
    }
}
