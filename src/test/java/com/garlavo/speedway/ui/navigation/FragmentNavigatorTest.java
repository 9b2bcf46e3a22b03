/*
 * Checks FragmentNavigator's push and back behavior in a bare activity whose only view is a frame
 * with the app's fragment_page id. Each add or pop is followed by executePendingTransactions so
 * queued fragment transactions have run before the current fragment is read. The callback counter
 * records how often the navigator reports a stack change.
 */
package com.garlavo.speedway.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.garlavo.engine.ui.fragment.FragmentHost;
import com.garlavo.speedway.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application keeps the app's own start-up out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentNavigatorTest {

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout page = new FrameLayout(this);
            page.setId(R.id.fragment_page);
            setContentView(page);
        }
    }

    /**
     * isBackHandled returns the flag the test sets; findHost is null since no host lookup is
     * needed.
     */
    public static class BackFragment extends Fragment implements FragmentHost {
        boolean handlesBack;

        @Override
        public boolean isBackHandled() {
            return handlesBack;
        }

        @Override
        public <T> T findHost(Class<T> type) {
            return null;
        }
    }

    @Test
    public void pushThenBackReturnsToTheRootWhichStays() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // A one-element array lets the anonymous callback count, as captured locals must be
        // effectively final.
        final int[] changes = {0};
        FragmentNavigator navigator = new FragmentNavigator(host, host.getSupportFragmentManager(),
                new FragmentNavigator.Callback() {
                    @Override
                    public void onFragmentStackChanged() {
                        changes[0]++;
                    }
                });
        Fragment root = new Fragment();
        BackFragment pushed = new BackFragment();

        navigator.addFragment(root, "");
        host.getSupportFragmentManager().executePendingTransactions();
        assertSame(root, navigator.getCurrentFragment());
        assertFalse(navigator.isNested());

        navigator.addFragment(pushed, "");
        host.getSupportFragmentManager().executePendingTransactions();
        assertSame(pushed, navigator.getCurrentFragment());
        assertTrue(navigator.isNested());
        // Two adds but one change: adding the root did not report, only the push did.
        assertEquals(1, changes[0]);

        // a fragment that handles back keeps its place
        pushed.handlesBack = true;
        // pop returns true even when the fragment handles back itself, and that fragment stays
        // current.
        assertTrue(navigator.pop());
        host.getSupportFragmentManager().executePendingTransactions();
        assertSame(pushed, navigator.getCurrentFragment());

        pushed.handlesBack = false;
        assertTrue(navigator.pop());
        host.getSupportFragmentManager().executePendingTransactions();
        assertSame(root, navigator.getCurrentFragment());
        assertFalse(navigator.isNested());
        // Removing the pushed fragment reports the second change.
        assertEquals(2, changes[0]);

        // back at the root: nothing to pop, the root stays
        assertFalse(navigator.pop());
        assertSame(root, navigator.getCurrentFragment());
    }
}
