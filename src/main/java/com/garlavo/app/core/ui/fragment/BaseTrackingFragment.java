/*
 * Base fragment that reports page tracking through PageTracker and also acts as a pager page. Once
 * the activity exists, it asks PageTracker whether its class is sticky. A non-sticky page reports
 * start and stop from onStart and onStop, while a sticky page instead reports a click each time it
 * is selected. findHost falls back to FragmentLookup when the parent lookup finds nothing.
 */
package com.garlavo.app.core.ui.fragment;

import android.os.Bundle;

import com.garlavo.android.nltracking_plugin.api.PageTracker;
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItem;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.engine.ui.util.FragmentLookup;
import com.garlavo.engine.ui.fragment.BaseFragment;

public class BaseTrackingFragment extends BaseFragment implements PageItem{

    private boolean trackingStarted = false;

    private boolean trackingEnabled = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before onStart reads the flag; onActivityCreated precedes onStart in the
        // fragment lifecycle.
        trackingStarted = PageTracker.isSticky(getClass());
    }

    protected TrackParams getTrackingPage() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!trackingStarted && trackingEnabled) {
            PageTracker.trackStart(getClass(), getTrackingPage());
        }
    }

    @Override
    public void onSelected() {
        if (trackingStarted && trackingEnabled) {
            PageTracker.trackClick(getClass(), getTrackingPage());
        }
    }

    @Override
    public void onDeselected() {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (!trackingStarted && trackingEnabled) {
            PageTracker.trackStop(getClass(), getTrackingPage());
        }
    }

    /**
     * With true, reports at once a click for a sticky page or a start for a non-sticky one.
     */
    protected void setTrackingEnabled(boolean enable) {
        trackingEnabled = true;
        if (enable) {
            if (trackingStarted) {
                PageTracker.trackClick(getClass(), getTrackingPage());
            } else {
                PageTracker.trackStart(getClass(), getTrackingPage());
            }
        }
    }

    protected void disableTracking() {
        trackingEnabled = false;
    }

    @Override
    public <T> T findHost(Class<T> clazz) {
        T t = super.findHost(clazz);
        return t == null ? FragmentLookup.findComponent(this, clazz) : t;
    }
}
