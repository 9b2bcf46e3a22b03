/*
 * Adds paging to the header-capable RecyclerView. The caller's adapter is wrapped in a
 * PagingAdapter that appends one indicator row while more pages are expected. A page request is
 * raised when the list scrolls near its end or when the indicator is clicked. The caller reports
 * progress through setMore and setLoading: a request sets loading, and no further request is
 * raised until setLoading(false). Paging settings, indicator changes and new adapters all pass
 * through updateAdapter, which decides whether the wrapper is used.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nlwidgetkit.AppResources;

@SuppressWarnings("unused")
public class NLPagingRecyclerView extends NLHeaderRecyclerView implements PagingRecyclerView {

    /**
     * Installed through the superclass in init, because this class's setOnScrollListener only
     * stores the caller's listener. It runs the paging check before relaying each scroll.
     */
    private final OnScrollListener innerScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollListener2 != null) {
                scrollListener2.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            maybeRequestPage(false);
            if (scrollListener2 != null) {
                scrollListener2.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    private OnPagingRequestedListener pagingListener;

    /**
     * True while more pages are expected; the PagingAdapter shows the indicator row only then.
     */
    private boolean more;
    /**
     * Set when a page is requested and cleared only by setLoading, so scrolling raises at most one
     * request per load.
     */
    private boolean loading;
    private boolean pagingEnabled;
    /**
     * A page is requested once the last child is this many adapter items or fewer from the end;
     * never negative.
     */
    private int trigger;

    /**
     * Layout resource for an indicator whose inflation waits for a layout manager; zero once
     * inflated or when none is set.
     */
    private int indicatorResId;

    private View indicator;

    private LayoutManager layoutManager;
    /**
     * Column width in pixels from the columnWidth attribute, or -1 when absent, which turns off
     * span fitting in onMeasure.
     */
    private int columnWidth;

    private Adapter adapter2;
    private OnScrollListener scrollListener2;

    public NLPagingRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public NLPagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NLPagingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        super.setOnScrollListener(innerScrollListener);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();

            array = context.obtainStyledAttributes(attrs, AppResources.Styleable.NLPagingRecyclerView, 0, 0);
            // The current field values serve as defaults, so missing attributes leave paging off,
            // a trigger of 0 and no indicator.
            setPagingEnabled(array.getBoolean(AppResources.Styleable.NLPagingRecyclerView_pagingEnabled, pagingEnabled));
            setTrigger(array.getInteger(AppResources.Styleable.NLPagingRecyclerView_pagingTrigger, trigger));
            setIndicator(array.getResourceId(AppResources.Styleable.NLPagingRecyclerView_pagingIndicator, 0));
            array.recycle();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A header change hands this view's own PagingAdapter back to be wrapped for the headers;
        // it is passed on as it is, so the caller's adapter and the indicator are not wrapped twice.
        if (adapter instanceof PagingAdapter) {
            super.setAdapter(adapter);
            return;
        }
        adapter2 = adapter;
        updateAdapter(true);
    }

    /**
     * Inflating an indicator with this view as parent needs a layout manager to generate its
     * layout params, so a resource given earlier is inflated here.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
        if (indicator == null) {
            setIndicator(indicatorResId);
        }
    }

    /**
     * Fits as many columns as the measured width allows, with at least one. A width of 1080 with
     * columnWidth 300 gives 3 spans; a width of 200 gives 1.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0 && layoutManager instanceof GridLayoutManager) {
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
    }

    /**
     * Stores the listener for innerScrollListener to relay, instead of replacing the inner
     * listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener2 = listener;
    }

    public void setPagingEnabled(boolean enabled) {
        if (pagingEnabled != enabled) {
            pagingEnabled = enabled;
            updateAdapter(false);
        }
    }

    public void setTrigger(int trigger) {
        this.trigger = Math.max(trigger, 0);
    }

    public int getTrigger() {
        return trigger;
    }

    public void setIndicator(int resId) {
        // Negative ids count as none. With no layout manager yet, only the id is kept, and
        // setLayoutManager inflates it later.
        resId = Math.max(resId, 0);
        indicatorResId = resId;
        if (resId != 0 && getLayoutManager() != null) {
            setIndicator(LayoutInflater.from(getContext()).inflate(resId, this, false));
        }
    }

    public void setIndicator(View indicator) {
        // Cleared because a view passed here replaces any deferred resource. setIndicator(int)
        // calls this after storing its id, so the id survives only while inflation is deferred.
        indicatorResId = 0;
        if (this.indicator != indicator) {
            if (this.indicator != null) {
                // The old indicator loses its click handler so it can no longer request pages.
                this.indicator.setOnClickListener(null);
            }
            this.indicator = indicator;
            if (indicator != null) {
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                if (layoutParams != null) {
                    // Params that do not suit this RecyclerView are converted, and missing params
                    // are replaced by defaults, both through the layout manager.
                    if (!checkLayoutParams(layoutParams)) {
                        indicator.setLayoutParams(generateLayoutParams(layoutParams));
                    }
                }
                else {
                    indicator.setLayoutParams(generateDefaultLayoutParams());
                }
                indicator.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click requests a page at once, skipping the trigger distance. It still
                        // requires paging on, more pages and no load in progress.
                        maybeRequestPage(true);
                    }
                });
            }
            // The wrapper holds the indicator's holder, so it is rebuilt around the new view.
            updateAdapter(false);
        }
    }

    public View getIndicator() {
        return indicator;
    }

    public void setOnPagingRequestedListener(OnPagingRequestedListener listener) {
        pagingListener = listener;
    }

    public void setMore(boolean more) {
        if (this.more != more) {
            this.more = more;
            final Adapter a = getAdapter();
            // The PagingAdapter's item count changes by one with this flag, so it is refreshed
            // when it is the current adapter.
            if (a instanceof PagingAdapter) {
                a.notifyDataSetChanged();
            }
        }
    }

    public void setLoading(boolean loading) {
        // Callers clear this when a requested page has finished loading, which allows the next
        // request.
        this.loading = loading;
    }

    private void updateAdapter(boolean isNew) {
        Adapter a = this.adapter2;
        // The wrapper is used only with paging on, an indicator and a caller adapter. Otherwise
        // the caller's adapter, possibly null, is set directly.
        if (pagingEnabled && indicator != null && a != null) {
            a = new PagingAdapter(a, indicator);
        }
        // super.setAdapter is called only for a newly set adapter
        // or when the resulting adapter differs from the current one.
        if (isNew || a != getAdapter()) {
            super.setAdapter(a);
        }
    }

    private void maybeRequestPage(boolean immediate) {
        if (pagingEnabled && more && !loading) {
            // Example with trigger 5: 50 items and a last child at adapter position 47 leave 50 -
            // 47 = 3, which is within 5, so a page is requested. With the indicator as last child,
            // the distance is 0. With no items or no children, scrolling makes no request.
            if (!immediate && adapter2 != null) {
                int count = adapter2.getItemCount();
                int last = getChildCount();
                if (count != 0 && last != 0) {
                    last -= 1;
                    last = count - getChildAdapterPosition(getChildAt(last));
                    immediate = last <= trigger;
                }
            }
            if (immediate) {
                // Set before the listener runs, so a scroll during the callback cannot raise a
                // second request.
                loading = true;
                if (pagingListener != null) {
                    pagingListener.onPagingRequested();
                }
            }
        }
    }

    private static class IndicatorViewHolder extends RecyclerView.ViewHolder {

        public IndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class, so the indicator row follows the outer view's more flag. The indicator is
     * always the last row, so wrapped positions need no shift.
     */
    private class PagingAdapter extends ScrollableAdapter implements NLRecyclerViewFastScroller.SectionNameProvider {

        private final Adapter adapter;

        private final IndicatorViewHolder indicatorHolder;

        public PagingAdapter(Adapter adapter, View indicator) {
            this.adapter = adapter;
            indicatorHolder = new IndicatorViewHolder(indicator);
        }

        @Override
        public void setScrolling(boolean scrolling) {
            if (adapter instanceof ScrollAwareAdapter) {
                ((ScrollAwareAdapter) adapter).setScrolling(scrolling);
            }
        }

        @Override
        public void onScrollSettled() {
            if (adapter instanceof ScrollAwareAdapter) {
                ((ScrollAwareAdapter) adapter).onScrollSettled();
            }
        }

        @Override
        public void release() {

        }

        @Override
        public void onAttached() {

        }

        @Override
        public int getItemCount() {
            return more ? (adapter.getItemCount() + 1) : adapter.getItemCount();
        }

        /**
         * Wrapped view types are raised by one so that Integer.MIN_VALUE stays free for the
         * indicator; a wrapped type of Integer.MAX_VALUE would overflow onto it.
         */
        @Override
        public int getItemViewType(int position) {
            return position < adapter.getItemCount() ?
                    (adapter.getItemViewType(position) + 1)
                    :
                    (Integer.MIN_VALUE);
        }

        @Override
        public long getItemId(int position) {
            // -1 is RecyclerView.NO_ID, used for the indicator row.
            return position < adapter.getItemCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns the single indicator holder every time, since there is only one indicator
            // view.
            return viewType != Integer.MIN_VALUE ?
                    adapter.onCreateViewHolder(parent, viewType - 1)
                    :
                    indicatorHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder != indicatorHolder) {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
            if (adapter != null) {
                adapter.setHasStableIds(hasStableIds);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (adapter != null) {
                adapter.onAttachedToRecyclerView(recyclerView);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            if (adapter != null) {
                adapter.onDetachedFromRecyclerView(recyclerView);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (adapter != null && holder != indicatorHolder) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (adapter != null && holder != indicatorHolder) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (adapter != null && holder != indicatorHolder) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        /**
         * The same observer is also registered on the wrapped adapter, so its change notifications
         * reach the view with unchanged positions. This is skipped when the wrapped adapter is a
         * ScrollAwareAdapter.
         */
        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            if (adapter != null && !(adapter instanceof ScrollAwareAdapter)) {
                adapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (adapter != null && !(adapter instanceof ScrollAwareAdapter)) {
                adapter.unregisterAdapterDataObserver(observer);
            }
        }

        @Override
        public String getSectionName(int position) {
            return adapter != null && adapter instanceof NLRecyclerViewFastScroller.SectionNameProvider
                    ? ((NLRecyclerViewFastScroller.SectionNameProvider) adapter).getSectionName(position)
                    : null;
        }
    }
}
