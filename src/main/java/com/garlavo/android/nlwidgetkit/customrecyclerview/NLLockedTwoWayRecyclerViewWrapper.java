/*
 * Hosts a single RecyclerView and tells its LockableLayoutManager to allow scrolling only along
 * the axis the current drag mostly follows. addView admits the one child and keeps a reference to
 * it. dispatchTouchEvent records where each gesture starts and compares the distance travelled on
 * each axis on every move. It updates the lock and then passes the event on unchanged.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.customrecyclerview.layoutmanager.LockableLayoutManager;

/**
 * A wrapping layout that hosts exactly one direct child - a {@link RecyclerView}
 * or a subclass of it.
 *
 * <p>If the child uses a {@code LockableLayoutManager}, only the direction of
 * the current drag (horizontal or vertical) is enabled for scrolling.
 */
public class NLLockedTwoWayRecyclerViewWrapper extends FrameLayout {

    private RecyclerView recyclerView;

    /**
     * Distance in pixels that a move must cover along its main axis before the lock changes.
     */
    private int touchSlop;

    private int downX;
    private int downY;

    public NLLockedTwoWayRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public NLLockedTwoWayRecyclerViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Guards every way of adding a child, since the other ViewGroup.addView overloads and XML
     * inflation end up in this one.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(NLLockedTwoWayRecyclerViewWrapper.class.getSimpleName() + " can host only one direct child");
        }
        if (!(child instanceof RecyclerView)) {
            throw new IllegalStateException(NLLockedTwoWayRecyclerViewWrapper.class.getSimpleName() + "\'s child has to be exact or subclass of a " + RecyclerView.class.getSimpleName());
        }

        super.addView(child, index, params);

        // Kept for dispatchTouchEvent, which needs a child to have been added before the first
        // move event arrives.
        recyclerView = (RecyclerView) child;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                downX = (int) (ev.getX() + 0.5f);
                downY = (int) (ev.getY() + 0.5f);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int x = (int) (ev.getX() + 0.5f);
                final int y = (int) (ev.getY() + 0.5f);

                // Distances are measured from the down point, not from the previous move, so the
                // lock follows the total displacement and can switch axes within one gesture.
                // Example with touchSlop 8: dx 12 and dy 3 allow only horizontal scrolling; dx 5
                // and dy 4 change nothing; equal distances also keep the current state.
                final int dx = Math.abs(downX - x);
                final int dy = Math.abs(downY - y);

                // selectively enable only one direction to scroll,
                // depending on the direction of the current move.
                if (recyclerView.getLayoutManager() instanceof LockableLayoutManager) {
                    LockableLayoutManager layoutManager = (LockableLayoutManager) recyclerView.getLayoutManager();

                    if (dx > dy && dx >= touchSlop) {
                        // mostly horizontal move.
                        layoutManager.setHorizontalEnabled(true);
                        layoutManager.setVerticalEnabled(false);
                    }
                    else if (dy > dx && dy >= touchSlop) {
                        // mostly vertical move.
                        layoutManager.setHorizontalEnabled(false);
                        layoutManager.setVerticalEnabled(true);
                    }
                    // otherwise the current state is kept.
                }

                break;
            }
        }

        // The event always reaches the child after the flags are set, so the child handles this
        // same move under the updated lock.
        return super.dispatchTouchEvent(ev);
    }

}
