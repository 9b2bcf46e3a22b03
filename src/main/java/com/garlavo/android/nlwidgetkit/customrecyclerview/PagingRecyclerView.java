/*
 * Declares only the callback a paging list calls to ask for its next page; it has no methods of
 * its own.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

/**
 * A list that loads its items page by page and asks a listener for the next page.
 */
public interface PagingRecyclerView {

    interface OnPagingRequestedListener {
        void onPagingRequested();
    }
}
