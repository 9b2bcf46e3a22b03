/*
 * Joins RecyclerView's adapter with ScrollAwareAdapter and adds onAttached. Every concrete
 * subclass must implement onAttached along with the interface's three methods.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Base for adapters that react to the scroll state of an NLRecyclerView.
 */
public abstract class ScrollableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ScrollAwareAdapter {

    public abstract void onAttached();
}
