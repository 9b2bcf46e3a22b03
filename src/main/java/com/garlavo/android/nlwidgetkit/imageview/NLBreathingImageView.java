/*
 * An image view that loops a breathing animation, scaling up and fading together and then
 * reversing forever, starting as soon as it is constructed. Scale, alpha and duration come from
 * BreathingView XML attributes or keep their defaults. Visibility changes and window attach and
 * detach stop and restart the single animator. A cancel listener resets scale and alpha to 1, so a
 * stopped view rests at its normal look.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class NLBreathingImageView extends AppCompatImageView {

    private ObjectAnimator animator;

    /**
     * Defaults used when attributes are absent: peak scale 1.2, lowest alpha 0.6, and 1500 ms for
     * each direction of the reversing cycle.
     */
    private float scaleTo = 1.2f;
    private float alphaTo = 0.6f;
    private int duration = 1500;

    public NLBreathingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NLBreathingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Runs from every constructor and always ends by starting the animation, so the fields must be
     * read before startAnimation builds the animator; changing them afterwards does not affect the
     * running animator.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            startAnimation();
        } else {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BreathingView, 0, 0);
            if (array.hasValue(R.styleable.BreathingView_scaleTo)) {
                scaleTo = array.getFloat(R.styleable.BreathingView_scaleTo, 1.2f);
            }
            if (array.hasValue(R.styleable.BreathingView_alphaTo)) {
                alphaTo = array.getFloat(R.styleable.BreathingView_alphaTo, 0.6f);
            }
            if (array.hasValue(R.styleable.BreathingView_duration)) {
                duration = array.getInteger(R.styleable.BreathingView_duration, 1500);
            }
            array.recycle();
            startAnimation();
        }
    }

    private void startAnimation() {
        // Each property animates from 1 to its target, so with the defaults the view grows to 120%
        // while fading to 60% opacity, then reverses.
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat(SCALE_X, 1, scaleTo);
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat(SCALE_Y, 1, scaleTo);
        PropertyValuesHolder alphaValue = PropertyValuesHolder.ofFloat(ALPHA, 1, alphaTo);

        animator = ObjectAnimator.ofPropertyValuesHolder(this, scaleXValue, scaleYValue, alphaValue);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) { }

            // Cancel is reached through stopAnimation; restoring 1.0 here keeps a hidden or
            // detached view from staying mid-breath.
            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(1.0f);
                setScaleX(1.0f);
                setScaleY(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void resumeAnimation() {
        // The isRunning check avoids restarting an animation already in progress, for example when
        // onAttachedToWindow follows a change to visible.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            resumeAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAnimation();
    }

}
