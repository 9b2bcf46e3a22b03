/*
 * Support fragment base that routes every lifecycle callback through a FragmentDelegate and also
 * writes Crashlytics breadcrumbs through a FabricFragmentProxy. The proxy is created and
 * registered as a lifecycle observer in onCreate, and from then on it logs start through destroy
 * by itself. It is unregistered and released in onDestroy, while creation and activity results are
 * logged by explicit calls. Framework callbacks run before the delegate, so queue state follows
 * the framework.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.engine.ui.assist.FabricFragmentProxy;

public class BaseFragment extends Fragment implements FragmentHost, FragmentDelegate.OrientationListener {
    private FragmentDelegate delegate = new FragmentDelegate(this, this);
    /**
     * Set only between onCreate and onDestroy, and null before and after.
     */
    private FabricFragmentProxy fabricProxy;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
        // Registered after super.onCreate and the delegate, so the proxy logs start, resume,
        // pause, stop and destroy from here on.
        getLifecycle().addObserver(fabricProxy = new FabricFragmentProxy(this));
        fabricProxy.logCreate(savedInstanceState);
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
        // Sets the delegate queue to resumed, running work that was deferred while the fragment
        // was not resumed.
        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean orientationChanged) {

    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // Removed from the lifecycle before the field is cleared, because after the next line the
        // fragment has no reference left to remove it with.
        getLifecycle().removeObserver(fabricProxy);
        fabricProxy = null;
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

    public boolean isQueueIdle() {
        // True before the first onCreate, and from onDestroy until the next onCreate.
        return delegate.isQueueIdle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged before super, so the breadcrumb is written before the framework handles the
        // result.
        fabricProxy.logActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
