/*
 * Shows a looping "", ".", "..", "..." text animation driven by a PeriodicUpdater, whose onUpdate
 * advances the frame and returns the period for its next call. Attaching to a window or any
 * visibility change calls startDotAnimation. That method resets the frame and starts the updater
 * only while the view is shown and the updater does not report that it is already updating.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.assist.PeriodicUpdater;

/**
 * WaitingView simulate an waiting processing with a series of dots.
 *
 */
public class WaitingView extends TextView {

    private static final String[] dotFrames = {"", ".", "..", "..."};
    private final PeriodicUpdater updater = new PeriodicUpdater() {

        @Override
        protected long onUpdate() {
            // The period is 750 while the view is shown and -1 otherwise.
            long nextPeriod = -1;
            if (isShownOnScreen()) {
                // frameIndex is -1 after each start, so the first frame is "", and the index wraps
                // after that: for example, 3 gives (1+3)%4 = 0.
                final int nextIndex = frameIndex < 0 ? 0 : (1 + frameIndex) % dotFrames.length;
                WaitingView.this.setText(dotFrames[frameIndex = nextIndex]);
                nextPeriod = 750;
            }
            return nextPeriod;
        }
    };
    private int frameIndex;

    public WaitingView(Context context) {
        super(context);
    }

    public WaitingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startDotAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        startDotAnimation();
    }

    private void startDotAnimation() {
        // The null check matters when this is reached through a superclass constructor call, which
        // runs before the updater field initializer has run.
        if (updater != null && !updater.isUpdating() && isShownOnScreen()) {
            frameIndex = -1;
            updater.startUpdate();
        }
    }

    private boolean isShownOnScreen() {
        return isShown();
    }
}
