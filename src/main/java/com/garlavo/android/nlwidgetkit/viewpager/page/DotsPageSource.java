package com.garlavo.android.nlwidgetkit.viewpager.page;

/**
 * you can implement this interface while you are to show children carousel in the
 * {@link com.garlavo.android.nlwidgetkit.viewpager.NLViewPager}
 */
public interface DotsPageSource {

    /**
     * Number of real pages, used as the dot count.
     */
    int getDotCount();

    /**
     * Maps a pager position, including wrap-around pages, to a dot index.
     */
    int getDotIndex(int pageIndex);
}
