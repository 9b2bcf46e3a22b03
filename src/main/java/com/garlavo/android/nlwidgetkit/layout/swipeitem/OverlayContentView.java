/*
 * A FrameLayout that follows horizontal finger drags by shifting its own translationX, kept
 * between 0 and -scrollThreshold. On release it animates either fully open (-scrollThreshold) or
 * back to 0. All gesture handling happens in dispatchTouchEvent before children see the event, and
 * moves that are mostly vertical drop the tracking and pass through. The owner must set the
 * threshold through setScrollThreshold (NLSwipeItem does so during layout); at the default of 0
 * the view cannot move. A VelocityTracker is obtained on first use and released by resetTouch.
 */
package com.garlavo.android.nlwidgetkit.layout.swipeitem;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A view that support sliding out.
 * 
 */
public class OverlayContentView extends FrameLayout {

    /**
     * Raw screen x of the previous event, used to compute each move's horizontal delta.
     */
    private float lastX;

    private float lastY;

    private VelocityTracker velocityTracker;

    /**
     * Raw screen x at ACTION_DOWN, compared with the x at ACTION_UP to measure the total travel of
     * the gesture.
     */
    private float downX;

    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int touchSlop;

    /**
     * Largest leftward offset in pixels.
     */
    private float scrollThreshold;
    private DragCallback dragCallback;

    public OverlayContentView(Context context) {
        super(context);
        initTouchParams(context);
    }

    public OverlayContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchParams(context);
    }

    public OverlayContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchParams(context);
    }

    /**
     * Scaled to screen density; the fling velocities are in pixels per second.
     */
    private void initTouchParams(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
    }

    public void addLayout(int resourceId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(resourceId, this, false);
        addView(contentView);
    }

    public void setOnItemDraggedCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setScrollThreshold(float scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // Every event, including the down, is fed to the tracker so ACTION_UP can compute a
        // velocity.
        velocityTracker.addMovement(event);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            float startX = event.getRawX();
            float startY = event.getRawY();
            downX = startX;
            lastX = startX;
            lastY = startY;
            break;

        case MotionEvent.ACTION_MOVE:
            final float currentX = event.getRawX();
            final float currentY = event.getRawY();

            // Deltas are truncated to int, so a sub-pixel move counts as 0.
            final int dx = (int) (currentX - lastX);
            final int dy = (int) (currentY - lastY);

            // Fires on every move, vertical ones included, before the direction check.
            if (this.dragCallback != null) {
                this.dragCallback.onDragged();
            }

            // For a mostly vertical move, resetTouch lets ancestors intercept again and releases
            // the tracker, so a scrolling parent can take over the gesture.
            if (Math.abs(dy) > Math.abs(dx)) {
                resetTouch();
                lastX = currentX;
                return super.dispatchTouchEvent(event);
            }

            // For a horizontal move, ancestors are stopped from intercepting so the drag keeps
            // arriving here.
            requestDisallowInterceptTouchEvent(true);

            lastX = currentX;
            lastY = currentY;

            float totalOffset = getTranslationX() + dx;

            // Clamping example with threshold 120: a translation of -110 and dx -20 gives -130, so
            // it snaps to -120; a translation of -5 and dx +10 gives 5, so it snaps to 0.
            if (totalOffset > 0 || totalOffset < -scrollThreshold) {

                if (dx > 0) {
                    totalOffset = 0;
                } else {
                    totalOffset = -scrollThreshold;
                }
            }

            setTranslationX(totalOffset);

            break;
        case MotionEvent.ACTION_UP:
            VelocityTracker tracker = velocityTracker;
            int pointerId = event.getPointerId(0);
            // Velocity is in pixels per second, capped at maxFlingVelocity, and measured for the
            // first pointer only.
            tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
            float velocityX = tracker.getXVelocity(pointerId);
            // A fast enough fling is decided by direction alone: leftward opens and rightward
            // closes.
            if (Math.abs(velocityX) > minFlingVelocity) {
                if (velocityX < 0) { // quick out.
                    slideOut();
                } else {
                    slideIn();
                }

                resetTouch();
                // Returning without calling super means children never receive this ACTION_UP.
                return true;
            }

            float upX = event.getRawX();
            // A slow release after moving beyond the touch slop: rightward closes; leftward opens
            // only past half the threshold. With a threshold of 120, a translation of -70 slides
            // out and -50 slides back in.
            if (Math.abs(upX - downX) > touchSlop) {
                if (upX > downX) { // quick in.
                    slideIn();
                } else {
                    if (Math.abs(getTranslationX()) > scrollThreshold / 2) {
                        slideOut();
                    } else {
                        slideIn();
                    }
                }

                resetTouch();
                return true;
            }
            // A release within the touch slop counts as a tap and goes through normal dispatch, so
            // children can handle it.
            resetTouch();
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            resetTouch();
            break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every event makes this view the touch target even when no child takes the down,
        // which keeps later moves and the up arriving in dispatchTouchEvent.
        return true;
    }

    public void slideOut() {
        animateTo(getTranslationX(), -scrollThreshold);
    }

    public void slideIn() {
        animateTo(getTranslationX(), 0);
    }

    /**
     * Runs a 200 ms decelerating animation of translationX from the current offset to the target.
     */
    private void animateTo(float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", from, to);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Called at the end of every gesture path to lift the intercept block and recycle the tracker.
     */
    private void resetTouch() {
        this.lastX = 0;
        requestDisallowInterceptTouchEvent(false);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Callback invoked while the item is being dragged.
     */
    public interface DragCallback {

        /**
         * Called with no arguments on each ACTION_MOVE.
         */
        public void onDragged();
    }

}
