/*
 * Maps page positions to PageItem objects in a SparseArray and returns them as a PageItemProvider.
 * Unknown or negative positions give null, null items are never stored, and adding at a taken
 * position replaces the earlier item.
 */
package com.garlavo.android.nlwidgetkit.viewpager.cache;

import android.util.SparseArray;

import com.garlavo.android.nlwidgetkit.viewpager.page.PageItem;
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItemProvider;

/**
 * This class is to cache page item.
 */
public class FragmentCache implements PageItemProvider {

    private SparseArray<PageItem> items = new SparseArray<>();

    public void addPageItem(int position, PageItem pageItem) {
        if (items != null && pageItem != null) {
            items.put(position, pageItem);
        }
    }

    public void remove(int position) {
        if (items != null) {
            items.remove(position);
        }
    }

    @Override
    public PageItem getPageItem(int position) {
        if (items != null && position >= 0) {
            return items.get(position);
        }
        return null;
    }
}
