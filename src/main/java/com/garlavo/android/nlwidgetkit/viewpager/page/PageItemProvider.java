package com.garlavo.android.nlwidgetkit.viewpager.page;

/**
 * To get specific pageItem.
 *
 * @see PageItem
 */
public interface PageItemProvider {

    /**
     * May return null when no item exists for the position; callers check for it.
     */
    PageItem getPageItem(int position);
}
