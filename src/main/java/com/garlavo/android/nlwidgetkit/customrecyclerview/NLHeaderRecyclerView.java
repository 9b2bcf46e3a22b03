/*
 * Wraps a caller's adapter so that fixed header and footer views appear around its items, and
 * rebuilds that wrapper whenever the header list changes. setAdapter keeps the caller's adapter
 * and puts a HeaderFooterAdapter in front of it only while headers or footers exist. addHeaderView
 * and removeHeaderView edit the shared header list and then call setAdapter again, because the
 * wrapper reads its counts and view-type ranges once, when it is built. The wrapper maps each
 * position to a header, a wrapped item or a footer. It moves the wrapped adapter's view types and
 * change notifications past the header and footer ones, and forwards lifecycle calls only for
 * wrapped items.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NLHeaderRecyclerView extends NLRecyclerView {

    /**
     * Header holders in display order. This same list object is handed to each wrapper; it is
     * created on the first addHeaderView and stays null until then.
     */
    private List<HeaderViewHolder> headers;

    /**
     * Footer holders shown after the wrapped items; null or empty means no footers.
     */
    private List<HeaderViewHolder> footers;

    /**
     * The caller's adapter as last passed to setAdapter, kept unwrapped so it can be wrapped again
     * with the current header list.
     */
    private Adapter adapter;

    public NLHeaderRecyclerView(Context context) {
        super(context);
    }

    public NLHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stored before wrapping, so a later header change rewraps the caller's adapter and never
        // a previous HeaderFooterAdapter.
        this.adapter = adapter;
        // With no headers and no footers, the adapter is set as given and no view types are
        // shifted.
        if ((headers != null && !headers.isEmpty()) || (footers != null && !footers.isEmpty())) {
            adapter = new HeaderFooterAdapter(adapter, headers, footers);
        }
        super.setAdapter(adapter);
    }

    public View addHeaderView(View headerView) {
        if (headers == null) {
            headers = new ArrayList<HeaderViewHolder>(2);
        }
        headers.add(new HeaderViewHolder(headerView));
        // Rebuilds the wrapper only if an adapter is already attached; otherwise the next
        // setAdapter call picks up the header.
        if (getAdapter() != null) {
            setAdapter(adapter);
        }
        return headerView;
    }

    public boolean removeHeaderView(View headerView) {
        if (headers != null) {
            // Matches by view identity and removes only the first matching holder. It returns at
            // once, so the loop never continues over the shortened list.
            for (int i = 0, size = headers.size(); i < size; i += 1)
                if (headers.get(i).itemView == headerView) {
                    headers.remove(i);
                    setAdapter(adapter);
                    return true;
                }
        }
        return false;
    }

    /**
     * Holds a header or footer view; the wrapper tests for this type to keep these holders away
     * from the wrapped adapter's lifecycle callbacks.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderFooterAdapter extends Adapter {

        private static final List<HeaderViewHolder> EMPTY = Collections.emptyList();

        private final List<HeaderViewHolder> headers;
        private final List<HeaderViewHolder> footers;

        private final Adapter adapter;

        /**
         * Types from Integer.MIN_VALUE up to but excluding headerTypeEnd name headers, and those
         * up to footerTypeEnd name footers; wrapped types are shifted up by wrappedTypeOffset.
         */
        private final int headerTypeEnd;
        private final int footerTypeEnd;
        private final int wrappedTypeOffset;

        public HeaderFooterAdapter(Adapter adapter, List<HeaderViewHolder> headers, List<HeaderViewHolder> footers) {
            this.adapter = adapter;
            this.headers = headers != null ? headers : EMPTY;
            this.footers = footers != null ? footers : EMPTY;
            final int headerCount = getHeaderCount();
            final int footerCount = getFooterCount();
            // Example with 2 headers and 1 footer: headers use MIN_VALUE and MIN_VALUE+1, the
            // footer uses MIN_VALUE+2, footerTypeEnd is MIN_VALUE+3, and wrapped type 0 becomes 3.
            // Wrapped types plus the offset must stay at or above footerTypeEnd, or they would be
            // read back as header or footer types.
            this.headerTypeEnd = Integer.MIN_VALUE + headerCount;
            this.footerTypeEnd = Integer.MIN_VALUE + headerCount + footerCount;
            this.wrappedTypeOffset = headerCount + footerCount;
        }

        public int getHeaderCount() {
            return headers.size();
        }

        public int getFooterCount() {
            return footers.size();
        }

        @Override
        public int getItemCount() {
            return adapter != null ?
                    (getHeaderCount() + getFooterCount() + adapter.getItemCount())
                    :
                    (getHeaderCount() + getFooterCount());
        }

        /**
         * Walks the positions in order: headers, then wrapped items, then footers. With 2 headers,
         * 5 wrapped items and 1 footer, position 7 becomes 7-2-5 = 0 and returns headerTypeEnd,
         * the first footer type.
         */
        @Override
        public int getItemViewType(int position) {
            int headerCount = getHeaderCount();
            if (position < headerCount) {
                return Integer.MIN_VALUE + position;
            }

            position -= headerCount;

            if (adapter != null) {
                int adapterCount = adapter.getItemCount();
                if (position < adapterCount) {
                    return adapter.getItemViewType(position) + wrappedTypeOffset;
                }
                position -= adapterCount;
            }

            return position + headerTypeEnd;
        }

        /**
         * Header and footer rows report RecyclerView.NO_ID; wrapped rows keep the wrapped
         * adapter's ids at their shifted positions.
         */
        @Override
        public long getItemId(int position) {
            if (adapter != null) {
                int headerCount = getHeaderCount();
                if (position >= headerCount) {
                    position -= headerCount;
                    int adapterCount = adapter.getItemCount();
                    if (position < adapterCount) {
                        return adapter.getItemId(position);
                    }
                }
            }

            return RecyclerView.NO_ID;
        }

        /**
         * Decodes the constructor's type ranges. A header or footer type returns the one stored
         * holder for that view rather than a new one, so each such view is shown at most once.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType < headerTypeEnd ?
                    headers.get(viewType - Integer.MIN_VALUE)
                    :
                    (viewType < footerTypeEnd) ?
                            footers.get(viewType - headerTypeEnd)
                            :
                            adapter.onCreateViewHolder(parent, viewType - wrappedTypeOffset);
        }

        /**
         * Only wrapped rows are bound, with the header count taken off the position; header and
         * footer views are shown as they were added.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (adapter != null) {
                int headerCount = getHeaderCount();
                if (position >= headerCount) {
                    position -= headerCount;
                    if (position < adapter.getItemCount()) {
                        adapter.onBindViewHolder(holder, position);
                    }
                }
            }
        }

        /**
         * Keeps the wrapped adapter's stable-id setting in step with the wrapper, since getItemId
         * hands back its ids.
         */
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

        /**
         * This and the next two callbacks skip header and footer holders, so the wrapped adapter
         * only receives holders it created.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (adapter != null && !(holder instanceof HeaderViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (adapter != null && !(holder instanceof HeaderViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (adapter != null && !(holder instanceof HeaderViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        /**
         * Passes the wrapped adapter's change notifications on to this wrapper's observers, with
         * positions moved past the headers.
         */
        private final AdapterDataObserver shiftedObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
            }
        };

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // The wrapped adapter reports to shiftedObserver while this wrapper has observers, so
            // its change notifications reach the view with the header count added.
            if (adapter != null && !hasObservers()) {
                adapter.registerAdapterDataObserver(shiftedObserver);
            }
            super.registerAdapterDataObserver(observer);
        }

        /**
         * Unregisters from the wrapper first so that hasObservers reflects the removal. When the
         * last observer is gone, the wrapper stops listening to the wrapped adapter, matching the
         * registration made for the first observer.
         */
        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (adapter != null && !hasObservers()) {
                adapter.unregisterAdapterDataObserver(shiftedObserver);
            }
        }
    }
}
