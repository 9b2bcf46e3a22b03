/*
 * Player container placed in a CoordinatorLayout. It receives fullscreen changes from
 * FullScreenManager and swaps its coordinator behavior. setLayoutParams records the layout params
 * and their original behavior, and onFullscreenChanged installs a no-op behavior while in
 * fullscreen and restores the original afterwards.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlavo.media.control.assist.FullScreenManager;

public class NeuPlayerFrameLayout extends RelativeLayout implements FullScreenManager.FullscreenListener {

    private CoordinatorLayout.LayoutParams coordinatorParams;
    private CoordinatorLayout.Behavior defaultBehavior;

    /**
     * A single instance is reused for every switch into fullscreen.
     */
    private final CoordinatorLayout.Behavior blockingBehavior = new BlockingBehavior();

    public NeuPlayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeuPlayerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The cast requires CoordinatorLayout.LayoutParams, so a different parent layout makes
        // this throw ClassCastException. The default behavior is re-captured on every call.
        coordinatorParams = (CoordinatorLayout.LayoutParams) getLayoutParams();
        defaultBehavior = coordinatorParams.getBehavior();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Does nothing until layout params with a non-null behavior have been set, so a view
        // without a behavior is never switched.
        if (coordinatorParams != null && defaultBehavior != null) {
            if (isFullscreen) {
                coordinatorParams.setBehavior(blockingBehavior);
            } else {
                coordinatorParams.setBehavior(defaultBehavior);
            }
        }
    }

    /**
     * no-op behavior used in place of the default one while in fullscreen
     */
    private static class BlockingBehavior extends CoordinatorLayout.Behavior<View> {

    }
}
