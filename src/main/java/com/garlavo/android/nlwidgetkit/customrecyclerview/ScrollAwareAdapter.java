/*
 * Declares the three calls a list makes on its adapter: scrolling started or stopped, scrolling
 * settled, and release.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

/**
 * An adapter that NLRecyclerView tells about scrolling, so it can hold back work while the list
 * moves and free its resources when the view leaves the window.
 */
public interface ScrollAwareAdapter {

    void setScrolling(boolean scrolling);

    void onScrollSettled();

    void release();
}
