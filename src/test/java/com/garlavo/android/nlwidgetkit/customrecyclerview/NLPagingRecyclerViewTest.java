/*
 * Checks NLPagingRecyclerView with 50 rows of 100 px in a 500 by 1000 px frame, so every scroll
 * offset maps to known visible rows. One test counts paging requests as the list scrolls and the
 * loading flag is cleared. The other adds a header and checks the item count, the child order, and
 * that a change to inner row 0 still rebinds row 0.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application keeps the app's own startup out of these view tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NLPagingRecyclerViewTest {

    /** 50 rows of 100 px. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Every position bound, in order, so a test can see which rows were rebound after a
         * change.
         */
        final List<Integer> bound = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // At 100 px a row, the 1000 px tall frame shows exactly ten rows, and the scroll
            // offsets below rely on that.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public int getItemCount() {
            return 50;
        }
    }

    @Test
    public void asksForTheNextPageOnceTheLastRowIsWithinTheTrigger() {
        NLPagingRecyclerView list = pagingList(new Rows());
        // A request is expected once the last visible row is at most 5 positions from the end of
        // the 50 rows.
        list.setTrigger(5);
        // A one-slot array, so the anonymous listener can count into it.
        final int[] requests = {0};
        list.setOnPagingRequestedListener(new PagingRecyclerView.OnPagingRequestedListener() {
            @Override
            public void onPagingRequested() {
                requests[0]++;
            }
        });
        // Children must be laid out before scrollBy can move anything.
        layout(list);

        // 3400 px is 34 rows, so rows 34 to 43 fill the ten visible slots.
        list.scrollBy(0, 3400);  // last row 43: 50 - 43 = 7 > 5
        assertEquals(0, requests[0]);
        // At 3600 px the visible rows are 36 to 45.
        list.scrollBy(0, 200);   // last row 45: 5 <= 5
        assertEquals(1, requests[0]);
        // Row 46 is now within the trigger too, yet the count must stay at one until loading is
        // cleared.
        list.scrollBy(0, 100);   // still loading
        assertEquals(1, requests[0]);

        list.setLoading(false);  // the page arrived
        // The second request is checked only after a further scroll, to 3800 px, which brings row
        // 47 into view.
        list.scrollBy(0, 100);
        assertEquals(2, requests[0]);
    }

    @Test
    public void aHeaderAddedToAPagingListKeepsTheRowsAndOneIndicator() {
        Rows rows = new Rows();
        NLPagingRecyclerView list = pagingList(rows);
        View header = new View(list.getContext());
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // The header is added after setAdapter, the order in which pagingList leaves the list.
        list.addHeaderView(header);
        assertEquals(52, list.getAdapter().getItemCount()); // header, 50 rows, indicator

        layout(list);
        // The header has to be laid out as the first child, above row 0.
        assertSame(header, list.getChildAt(0));
        // Cleared so that only binds caused by the change below are recorded.
        rows.bound.clear();
        rows.notifyItemChanged(0); // row 0 sits below the header
        layout(list);
        // The message lists the positions actually bound, and the inner adapter must get 0
        // although the header sits before it.
        assertTrue(rows.bound.toString(), rows.bound.contains(0));
    }

    /** A paging list of these rows, with an indicator and more pages to come. */
    private static NLPagingRecyclerView pagingList(RecyclerView.Adapter<?> rows) {
        // A set-up Activity gives the view a themed context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NLPagingRecyclerView list = new NLPagingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // This indicator is the one counted among the 52 items in the header test.
        list.setIndicator(new View(activity));
        list.setAdapter(rows);
        // Paging is on and more pages are pending, so scrolling near the end can ask for a page.
        list.setPagingEnabled(true);
        list.setMore(true);
        return list;
    }

    private static void layout(View list) {
        // Exact 500 by 1000 px specs and a matching layout let the list size itself without a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
    }
}
