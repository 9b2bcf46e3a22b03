/*
 * Holds only the contract through which an adapter supplies a section label for an item position.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

public final class NLRecyclerViewFastScroller {

    /**
     * Implemented by adapters that name the section of an item position.
     */
    public interface SectionNameProvider {
        String getSectionName(int position);
    }
}
