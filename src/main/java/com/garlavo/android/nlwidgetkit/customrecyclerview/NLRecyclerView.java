/*
 * Extends RecyclerView to read a hasFixedSize style attribute and to tell a ScrollAwareAdapter
 * when scrolling starts, stops and settles. A scroll listener is added each time the view is
 * attached and removed on detach; detaching also calls release on such an adapter.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.AppResources;

/**
 * A {@link RecyclerView} that reports scroll state changes to its adapter
 * if the adapter implements the {@link ScrollAwareAdapter} interface.
 */
@SuppressWarnings({"unused", "NullableProblems"})
public class NLRecyclerView extends RecyclerView {

    // Listener added by the latest attach, kept so onDetachedFromWindow removes that same one and
    // reattaching does not stack listeners.
    private RecyclerView.OnScrollListener scrollListener;

    public NLRecyclerView(Context context) {
        this(context, null);
    }

    public NLRecyclerView(Context context, AttributeSet attrs) {
        // Falls back to the kit's recyclerViewStyle theme attribute for default styling.
        this(context, attrs, AppResources.Attr.recyclerViewStyle);
    }

    public NLRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.NLRecyclerView, defStyle, 0);
        // The current hasFixedSize value is the default when the attribute is absent.
        setHasFixedSize(array.getBoolean(AppResources.Styleable.NLRecyclerView_hasFixedSize, hasFixedSize()));
        array.recycle();
    }

    private void addScrollListener() {
        addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter is looked up on each state change, so a swapped adapter is followed.
                // Dragging and settling both count as scrolling; on reaching idle, the adapter
                // gets setScrolling(false) and then onScrollSettled.
                if (getAdapter() instanceof ScrollAwareAdapter) {
                    ((ScrollAwareAdapter) getAdapter()).setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ((ScrollAwareAdapter) getAdapter()).onScrollSettled();
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addScrollListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnScrollListener(scrollListener);
        if (getAdapter() instanceof ScrollAwareAdapter) {
            ((ScrollAwareAdapter) getAdapter()).release();
        }
    }
}
