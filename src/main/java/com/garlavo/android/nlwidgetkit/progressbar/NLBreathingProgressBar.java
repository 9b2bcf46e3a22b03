/*
 * Adds a pulsing scale animation to NLProgressBar. After the superclass's onStyleApplied, an
 * animator is built that scales X and Y between 1 and 0.65 over 600 ms, reversing forever. It
 * starts when the view is attached to a window and is cancelled on detach. The view is its own
 * listener, so a cancel restores full scale.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar with a breathing animation when it display.
 */
public class NLBreathingProgressBar extends NLProgressBar implements Animator.AnimatorListener {

    private ObjectAnimator breathingAnimator;

    public NLBreathingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLBreathingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onStyleApplied() {
        super.onStyleApplied();

        // Define breathing animator, start when we add to ViewTree, end when we remove from it.

        PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0.65f);
        PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0.65f);
        breathingAnimator = ObjectAnimator.ofPropertyValuesHolder(this, valuesHolderX, valuesHolderY);
        breathingAnimator.setDuration(600);
        // Infinite with REVERSE: 1 to 0.65 to 1 and so on, each leg lasting 600 ms.
        breathingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        breathingAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Null until onStyleApplied has run; in that case nothing animates.
        if (breathingAnimator != null) {
            // An animation still running from an earlier attach is cancelled first, which resets
            // the scale. Clearing listeners before adding this one means it is registered only
            // once.
            if (breathingAnimator.isRunning()) {
                breathingAnimator.cancel();
                breathingAnimator.removeAllListeners();
            }
            breathingAnimator.addListener(this);
            breathingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (breathingAnimator != null) {
            // Cancelling before removing listeners lets onAnimationCancel still fire and return
            // the scale to 1.
            breathingAnimator.cancel();
            breathingAnimator.removeAllListeners();
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {
        // no-op
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // no-op
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel leaves the view at whatever scale it had reached, so both axes are reset.
        this.setScaleX(1);
        this.setScaleY(1);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // no-op
    }
}
