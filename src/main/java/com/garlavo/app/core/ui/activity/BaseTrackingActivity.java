/*
 * Base activity that reports page start and stop to PageTracker from onStart and onStop,
 * identifying the page by the concrete class and getTrackingPage.
 */
package com.garlavo.app.core.ui.activity;

import com.garlavo.android.nltracking_plugin.api.PageTracker;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;

public class BaseTrackingActivity extends BaseActionBarActivity {

    private boolean trackingEnabled = true;

    @Override
    protected void onStart() {
        super.onStart();
        if (trackingEnabled) {
            PageTracker.trackStart(getClass(), getTrackingPage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (trackingEnabled) {
            PageTracker.trackStop(getClass(), getTrackingPage());
        }
    }

    /**
     * Passing true also reports a page start immediately, in addition to the one made in onStart.
     */
    protected void enableTracking(boolean flag) {
        trackingEnabled = true;
        if (flag) {
            PageTracker.trackStart(getClass(), getTrackingPage());
        }
    }

    /**
     * Returns null unless a subclass overrides it; the value is passed unchanged to every tracker
     * call in this class.
     */
    protected TrackParams getTrackingPage() {
        return null;
    }
}
