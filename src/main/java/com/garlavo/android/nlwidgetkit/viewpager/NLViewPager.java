package com.garlavo.android.nlwidgetkit.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.viewpager.page.DotsPageSource;
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItem;
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItemProvider;

/**
 * You can use this class while you need infinite scrollable ViewPager.
 */
public class NLViewPager extends ViewPager {

    /**
     * Kept in step with setAdapter; callers read it instead of getAdapter().
     */
    private PagerAdapter adapter;
    private int currentPosition = 0;
    private NLPagerDotsView dotsView;

    public NLViewPager(Context context) {
        super(context);
        addPageListener();
    }

    public NLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPageListener();
    }

    /**
     * For a DotsPageSource, pages 0 and count - 1 are wrap-around pages, so paging starts at 1.
     * currentPosition is set first, so the onPageSelected(1) this triggers returns early.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = getAdapter();
        if (this.adapter instanceof DotsPageSource) {
            currentPosition = 1;
            setCurrentItem(1);
        }
        showFirstPageDelayed();
    }

    /**
     * Make the current page visible to user
     */
    private void showCurrentPage() {
        if (adapter instanceof PageItemProvider) {
            PageItemProvider provider = (PageItemProvider) adapter;
            PageItem item = provider.getPageItem(currentPosition);
            if (item != null) {
                item.onSelected();
            }
        }
    }

    /**
     * The first view should be appeared to users properly.
     */
    private void showFirstPageDelayed() {
        if (adapter instanceof PageItemProvider) {
            // Runs 300 ms later on the main thread, and only if the pager is still at its first page.
            // If the adapter has no item there yet, nothing is selected.
            final int firstPosition = currentPosition;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentPosition == firstPosition) {
                        PageItemProvider provider = (PageItemProvider) adapter;
                        PageItem item = provider.getPageItem(currentPosition);
                        if (item != null) {
                            item.onSelected();
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * When the user is tabbed to another page, the previous view should be deactivated,
     * and the current view should be set to visible.
     */
    private void addPageListener() {
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter != null) {
                    if (adapter instanceof DotsPageSource) {
                        // Jumps without animation from a wrap-around page to the matching real
                        // page. With count 5, 0 goes to 3 and 4 goes to 1. The jump re-enters this
                        // listener with the new position.
                        if (position == 0) { // redirect to right position
                            setCurrentItem(adapter.getCount() - 2, false);
                        } else if (position == adapter.getCount() - 1) {
                            setCurrentItem(1, false);
                        }
                    }
                    if (position == currentPosition) {
                        return;
                    }

                    // update dots view status if there is
                    if (dotsView != null) {
                        // A DotsPageSource maps pager positions to dot indexes; other adapters use
                        // the position as is.
                        dotsView.setCurrentPage(adapter instanceof DotsPageSource ? ((DotsPageSource) adapter).getDotIndex(position) : position);
                    }

                    if (adapter instanceof PageItemProvider) { // update page item's status
                        PageItemProvider provider = (PageItemProvider) adapter;
                        // Edge pages return before currentPosition changes, so deselecting and
                        // selecting happen in the redirected call.
                        if (adapter instanceof DotsPageSource // do not need to call first and last page
                                && (position == 0 || position == adapter.getCount() - 1)) {
                            return;
                        }
                        // currentPosition may be outside the adapter if it shrank.
                        if (currentPosition >= 0 && currentPosition < adapter.getCount()) {
                            PageItem pageItem = provider.getPageItem(currentPosition);
                            if (pageItem != null) {
                                pageItem.onDeselected();
                            }
                        }
                    }

                    currentPosition = position;
                    showCurrentPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns null if the adapter is not a PageItemProvider or the current page has no item.
     */
    public PageItem getCurrentSelectedPage() {
        if (adapter == null) {
            adapter = getAdapter();
        }
        if (adapter instanceof PageItemProvider) {
            return ((PageItemProvider) adapter).getPageItem(currentPosition);
        }
        return null;
    }

    /**
     * Call after setAdapter, because getAdapter() must be non-null here. Passing null keeps the
     * previous dots view.
     */
    public void setDotsView(NLPagerDotsView dotsView) {
        if (dotsView != null) {
            this.dotsView = dotsView;
            // A DotsPageSource shows only its real pages as dots; other adapters show one dot per
            // page.
            this.dotsView.setTotalPage(getAdapter() instanceof DotsPageSource ? ((DotsPageSource) getAdapter()).getDotCount() : getAdapter().getCount());
        }
    }
}
