/*
 * Moves the frame by changing its translation rather than its layout. onInterceptTouchEvent
 * records the raw start point on a down event and, while the frame is movable, takes move events
 * away from the children. onTouchEvent then adds each raw movement to the translation. Turning
 * movement off snaps the frame back to its laid-out place.
 */
package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while movable, follows the finger when dragged. NLInlineLayout makes it
 * movable in corner mode and fixes it while the content is pinned to its anchor.
 */
public class NLMovableFrameLayout extends FrameLayout {

    private boolean movable;
    private float lastX;
    private float lastY;

    public NLMovableFrameLayout(Context context) {
        super(context);
    }

    public NLMovableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLMovableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
        if (!movable) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (movable && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the view's own coordinates shift as it is
            // translated, which would make each measured movement partly cancel itself.
            lastX = ev.getRawX();
            lastY = ev.getRawY();
        }
        // Down events still reach the children, so taps work. Once a move is intercepted, the rest
        // of the gesture comes to onTouchEvent here.
        return movable && ev.getActionMasked() == MotionEvent.ACTION_MOVE || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!movable) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: last raw x 100, new raw x 130, and translation 20 becomes 50.
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // These are updated on every event, including down and up, so the next move is measured
        // from the latest point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true while movable keeps the gesture coming to this view even when no child
        // handles the down event.
        return true;
    }
}
