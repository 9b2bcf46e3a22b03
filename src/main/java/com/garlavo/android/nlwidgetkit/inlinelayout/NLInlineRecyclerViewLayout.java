/*
 * Lets touches on anchored content scroll the RecyclerView beneath it. Interception applies only
 * while the content is visible in anchor mode (not in the corner, not full screen) and the touch
 * falls within the content's vertical span. The down event is fed to the list and not intercepted.
 * A mostly vertical move beyond touchSlop is intercepted, and onTouchEvent then forwards the rest
 * of the gesture to the list. dragging carries the intercept decision from one event to the next
 * within a gesture.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public abstract class NLInlineRecyclerViewLayout extends NLInlineLayout {
    /**
     * The list beneath the overlay, set by the subclass. Touches pass through only once it is set.
     */
    protected RecyclerView recyclerView;

    public NLInlineRecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLInlineRecyclerViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The down position, compared with later moves to detect vertical drags.
     */
    float downY = 0;
    float downX = 0;
    /**
     * Set once a vertical drag is intercepted and cleared on UP or CANCEL; while it is set, every
     * MOVE is intercepted at once.
     */
    boolean dragging = false;
    private int touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (recyclerView == null || isInline() || isFullScreen()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (!isContentVisible())
            return super.onInterceptTouchEvent(ev);
        // Only the vertical span is checked; x is ignored, and getY includes translation.
        if ((ev.getY() < contentView.getY()) || (ev.getY()) > contentView.getY() + contentView.getHeight()) {
            return super.onInterceptTouchEvent(ev);
        }
        int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                downX = ev.getX();
                // The list sees the gesture from its start. Returning false leaves the child free
                // to handle taps.
                if (recyclerView != null) {
                    recyclerView.onTouchEvent(ev);
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    return true;
                }
                float y2 = ev.getY();
                float x2 = ev.getX();
                // For example, a down at (100, 500) and a move to (110, 540) give offsetY 40 and
                // offsetX 10, so the move is intercepted if 40 exceeds touchSlop.
                float offsetY = Math.abs(y2 - downY);
                float offsetX = Math.abs(x2 - downX);
                // intercept mostly vertical drags beyond the slop
                if (offsetY > offsetX && Math.abs(offsetY) > touchSlop) {
                    dragging = true;
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            // UP or CANCEL ends the drag whichever branch follows.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
            }
        }
        boolean contentVisible = isContentVisible();
        if (contentVisible && recyclerView != null && !isInline() && !isFullScreen()) {
            // Touches outside the content's vertical span, other than UP or CANCEL, fall back to default handling.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                    && ((event.getY() < contentView.getY()) || (event.getY()) > contentView.getY() + contentView.getHeight())) {
                return super.onTouchEvent(event);
            }
            // Returns the list's result, so while the list reports true this view keeps receiving
            // the gesture.
            return recyclerView.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }
}
