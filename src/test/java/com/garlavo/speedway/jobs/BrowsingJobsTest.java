/*
 * Drives the whole app in Robolectric through AppHost. Each test launches it to MainActivity with
 * two backend settings changed, then acts as a user would: it selects tabs, scrolls lists, pulls
 * to refresh, taps rows, opens screens and types a search, waiting with runUntil for what should
 * appear. Backend settings are also changed mid-test to move program times, and backend hit counts
 * show whether a screen keeps refreshing and stops once it is closed. The helpers find a home page
 * fragment by its tab and arguments, read text views, detect a visible countdown and tap the row
 * that shows a text.
 */
package com.garlavo.speedway.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nlrouter.api.NLRouter;
import com.garlavo.android.nlwidgetkit.customrecyclerview.NLPagingRecyclerView;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.host.AppHost;
import com.garlavo.speedway.ui.activity.impl.CategoryActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;
import com.garlavo.speedway.ui.activity.impl.SearchActivity;
import com.garlavo.speedway.ui.fragment.impl.ComProgramFragment;
import com.garlavo.speedway.ui.fragment.impl.EventFragment;
import com.garlavo.speedway.ui.fragment.impl.HomeFragment;
import com.garlavo.speedway.ui.fragment.impl.PreSearchFragment;
import com.garlavo.speedway.ui.widget.EventComposedTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The browsing jobs, each from the launcher's home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class, instrumentedPackages = "com.garlavo.speedway.host")
public class BrowsingJobsTest {

    /**
     * Each test gets its own host, since JUnit builds a new instance per test.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void launch() {
        // Both settings are set before launch, so the app's first requests already see them.
        host.backend().set("config.drop", "nl.app.greeting");
        // The live test allows 5 seconds for an interval refresh, which depends on this short
        // interval.
        host.backend().set("interval.liveEvent", "2");
        host.launch(null);
        // Every test starts from this screen, and the first launch may take up to 20 seconds.
        main = host.runUntilShown(MainActivity.class, 20000);
    }

    @After
    public void stop() {
        // Stopped after each test so the next launch starts over.
        host.stop();
    }

    @Test
    public void liveEventsCountDownRefreshOnPullAndOnInterval() {
        // Tab 0 is the live page: find requires its is-live argument to read "true".
        EventFragment live = page(EventFragment.class, 0);
        // live 101, 102 and upcoming 103, 104
        host.runUntil("live and upcoming events", 10000, () -> live.getAdapter().getItemCount() == 4);
        ((RecyclerView) live.getView().findViewById(R.id.list)).scrollToPosition(3); // the person scrolls down
        // The upcoming rows only get views, and so text, once they are scrolled into view.
        host.runUntil("the upcoming rows", 5000, () -> AppHost.texts(live.getView()).contains("UPCOMING | "));
        // Kept by reference. The waits below compare with !=, so they pass only when the item
        // object is replaced, even by one with equal content.
        Object first = live.getAdapter().getItem(0);
        live.onRefresh(); // the person pulls the list down
        host.runUntil("the pulled list", 5000, () -> live.getAdapter().getItem(0) != first);
        Object pulled = live.getAdapter().getItem(0);
        // Nothing is done between the two waits, so only a timed refresh can replace the item
        // again.
        host.runUntil("the interval's refresh", 5000, () -> live.getAdapter().getItem(0) != pulled);
        // an hour later nothing is live: the first, upcoming event heads the list with a countdown
        host.backend().set("programs.shift", "60");
        // Refreshed so that the list reloads with the shifted times.
        live.onRefresh();
        ((RecyclerView) live.getView().findViewById(R.id.list)).scrollToPosition(0);
        // counting looks for a visible timer that shows a digit; row 0 was scrolled back into view
        // first so its timer is laid out.
        host.runUntil("a countdown", 5000, () -> counting(live.getView()));
    }

    @Test
    public void archivesPageAsTheListScrolls() {
        // find also requires the selected tab to match the page's position, so the tab is selected
        // first.
        main.getTabLayout().getTabAt(1).select();
        EventFragment archives = page(EventFragment.class, 1);
        // The null check covers the time before an adapter is set; a first page holds 20 rows.
        host.runUntil("the first page", 10000, () -> archives.getAdapter() != null && archives.getAdapter().getItemCount() == 20);
        NLPagingRecyclerView list = archives.getView().findViewById(R.id.list);
        // Scrolling to the last position brings the end within the paging trigger, so a next page
        // should add rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the person scrolls to the end
        host.runUntil("the second page", 10000, () -> archives.getAdapter().getItemCount() > 20);
    }

    @Test
    public void categoryTabShowsTheGridAndLeadAndOpensASubCategory() {
        main.getTabLayout().getTabAt(2).select();
        ComProgramFragment series = page(ComProgramFragment.class, 2);
        // The view is checked first, since the page fragment may not have one yet.
        host.runUntil("the grid and the lead", 10000, () -> series.getView() != null
                && AppHost.texts(series.getView()).contains("Cup Series")
                && AppHost.texts(series.getView()).contains("Live now under the lights."));
        NLPagingRecyclerView list = series.getView().findViewById(R.id.list);
        // Kept so that the count below is read from this same adapter object after paging.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        int rows = shown.getItemCount();
        series.onPagingRequested(); // the list asks for the next page: it is added in place, keeping the scroll
        host.runUntil("the next page", 10000, () -> shown.getItemCount() > rows);
        // The same object means the page was added to the shown adapter, not swapped in with a new
        // one.
        assertTrue(list.getAdapter() == shown);
        // Opens the sub-category by tapping its row in the grid.
        tap(series.getView(), "Cup Series");
        host.runUntilShown(CategoryActivity.class, 10000);
        host.runUntil("the sub-category", 10000, () -> host.describe().contains("The top series."));
    }

    @Test
    public void categoryScreenShowsHeaderDescriptionAndPrograms() {
        // Opens the category screen directly by its seo name, not through the tabs.
        CategoryActivity.Companion.startCategory(main, "truck-series");
        CategoryActivity category = host.runUntilShown(CategoryActivity.class, 10000);
        host.runUntil("the programs", 10000, () -> host.describe().contains("Kansas Truck 200"));
        assertTrue(text(category, R.id.tv_title).equals("Truck Series"));
        assertTrue(text(category, R.id.tv_description).equals("Pickup trucks, close racing."));
    }

    @Test
    public void programDetailForVideoAndEvent() {
        ProgramDetailActivity.Navigator.openVideo(main, "bristol-night-race");
        ProgramDetailActivity upcoming = host.runUntilShown(ProgramDetailActivity.class, 10000);
        host.runUntil("the upcoming program", 10000, () -> host.describe().contains("Half a mile of high banks at night.")
                && host.describe().contains("Watch Next | Charlotte 600"));
        assertTrue(text(upcoming, R.id.tv_title).equals("Bristol Night Race"));
        // Only checks that the clock shows something; the countdown itself is checked next.
        assertTrue(!text(upcoming, R.id.tv_clock).isEmpty());
        host.runUntil("the countdown", 5000, () -> counting(upcoming.getWindow().getDecorView()));
        // Hits on this path count the detail screen's loads of the program.
        String details = "/video/bristol-night-race";
        int loads = host.backend().getHits(details);
        // A further hit with no action taken shows the screen refreshing on its own.
        host.runUntil("a refresh of the program", 5000, () -> host.backend().getHits(details) > loads);
        upcoming.finish();
        // Waiting for destruction first means a load in flight at finish is already counted in
        // refreshed.
        host.runUntil("the detail screen gone", 5000, upcoming::isDestroyed);
        int refreshed = host.backend().getHits(details);
        host.run(5000); // refreshes stop with the screen
        // No new hit may arrive in the 5 seconds after the screen is gone.
        assertEquals(refreshed, host.backend().getHits(details));
        // The event opens through a router URI rather than the video navigator, and must land on
        // the same detail screen.
        NLRouter.open(main, NLRouter.buildUri("event", "kansas-truck-200", null), false);
        host.runUntil("the live event", 10000, () -> host.current() instanceof ProgramDetailActivity
                && host.describe().contains("The truck series at Kansas Speedway."));
    }

    @Test
    public void searchTextReachesPreSearch() {
        main.startActivity(new Intent(main, SearchActivity.class));
        SearchActivity search = host.runUntilShown(SearchActivity.class, 10000);
        SearchView view = search.findViewById(R.id.search_view);
        // Waits until a resumed PreSearchFragment is attached before any typing.
        host.runUntil("the pre-search page", 5000, () -> search.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PreSearchFragment && f.isResumed()));
        view.setQuery("bris", false); // typed, handed on after a second
        view.setQuery("bristol", true); // submitted
        // 1200 ms covers the one-second hand-on of the typed text.
        host.run(1200);
        // On failure the message shows the described screen; the submit must leave the search
        // screen open with its query.
        assertTrue(host.describe(), host.current() == search && String.valueOf(view.getQuery()).equals("bristol"));
    }

    /**
     * The wait only checks; the page is fetched again once it is there.
     */
    private <T extends Fragment> T page(Class<T> type, int position) {
        host.runUntil("tab " + position, 10000, () -> find(type, position) != null);
        return find(type, position);
    }

    /**
     * Walks the child fragments of each HomeFragment. A page matches when it has the type and a
     * view, its tab is the selected one, and its argument fits the position. For EventFragment the
     * is-live key must read "true" at 0 and "false" at 1; for the others the category key must
     * read "series" at 2. String.valueOf turns a missing argument into "null", which never
     * matches.
     */
    private <T extends Fragment> T find(Class<T> type, int position) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (home instanceof HomeFragment) {
                for (Fragment page : home.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page) && page.getView() != null && main.getTabLayout().getSelectedTabPosition() == position
                            && String.valueOf(page.getArguments().get(type == EventFragment.class
                            ? "com.garlavo.intent.KEY_IS_LIVE_EVENT" : "speedway.key.KEY_EXTRA_CATEGORY_SEONAME"))
                            .equals(position == 0 ? "true" : position == 1 ? "false" : "series")) {
                        return type.cast(page);
                    }
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Depth first: returns true for the first visible EventComposedTimer whose text has a digit
     * anywhere. A timer that fails the first check is searched like any other group.
     */
    private static boolean counting(View view) {
        if (view instanceof EventComposedTimer && view.getVisibility() == View.VISIBLE) {
            return AppHost.texts(view).matches(".*\\d.*");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (counting(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the list row that shows {@code text}, as a person would. */
    private static void tap(View root, String text) {
        // The text must be shown somewhere under root, inside a RecyclerView row.
        View view = find(root, text);
        // Climbs from the text view to the row, which is the RecyclerView's direct child, and the
        // click goes to that row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches too; the first match in
        // depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
