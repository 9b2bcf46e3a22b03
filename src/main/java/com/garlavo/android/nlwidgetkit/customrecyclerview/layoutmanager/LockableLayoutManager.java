/*
 * Lets a caller switch each scroll axis of a RecyclerView layout manager off and on through two
 * flags, both enabled at first.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview.layoutmanager;

import android.support.v7.widget.RecyclerView;

/**
 * A layout manager whose horizontal and vertical scrolling can each be switched off, so that
 * NLLockedTwoWayRecyclerViewWrapper can keep a drag to one direction.
 */
public abstract class LockableLayoutManager extends RecyclerView.LayoutManager {

    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;

    public void setHorizontalEnabled(boolean enabled) {
        horizontalEnabled = enabled;
    }

    public void setVerticalEnabled(boolean enabled) {
        verticalEnabled = enabled;
    }

    /**
     * RecyclerView asks this before it scrolls horizontally. A false here drops horizontal scrolls
     * until setHorizontalEnabled(true); the vertical override works the same way.
     */
    @Override
    public boolean canScrollHorizontally() {
        return horizontalEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return verticalEnabled;
    }
}
