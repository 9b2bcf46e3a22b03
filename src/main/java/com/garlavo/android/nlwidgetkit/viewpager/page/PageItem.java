package com.garlavo.android.nlwidgetkit.viewpager.page;

/**
 * When the user tab to the specific page, you should know this page is been focused.
 *
 * onSelected() can be implemented to respond tab events.
 *
 * onDeselected() can be implemented to respond events to cancel last earlier operations.
 *
 * @see PageItemProvider
 */
public interface PageItem {

    /**
     * Called when this page becomes the current page.
     */
    void onSelected();

    /**
     * Called on the previous page before the new page is selected.
     */
    void onDeselected();
}
