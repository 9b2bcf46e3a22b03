/*
 * Dialog fragment base that forwards each lifecycle callback to a FragmentDelegate, which tracks
 * queue state, reports orientation and answers back-press and host lookups. Each override calls
 * the framework first and the delegate second, so the delegate's state changes follow the
 * framework's own work. Work passed to runWhenState is held by the delegate until the fragment
 * next resumes.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class BaseDialogFragment extends DialogFragment implements FragmentHost, FragmentDelegate.OrientationListener {
    /**
     * The delegate receives this fragment both as the fragment to inspect and as its orientation
     * listener.
     */
    private FragmentDelegate delegate = new FragmentDelegate(this, this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the delegate's queue to resumed, which runs any deferred work after the dialog's
        // own resume has finished.
        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    /**
     * Empty, so orientation reports from the delegate do nothing unless a subclass overrides this.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean orientationChanged) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves the resumed state, so work submitted from here on is queued instead of run.
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate.onDetach();
    }

    @Override
    public boolean isBackHandled() {
        return delegate.isBackHandled();
    }

    @Override
    public <T> T findHost(Class<T> type) {
        return delegate.findHost(type);
    }

    public void runWhenState(int state, Runnable runnable) {
        delegate.runWhenState(state, runnable);
    }
}
