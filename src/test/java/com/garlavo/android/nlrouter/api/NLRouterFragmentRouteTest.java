/*
 * Checks NLRouter.openFragment. Two fragment classes registered for one host, one flagged true and
 * one false, are chosen by the call's boolean. A fragment of the chosen class that is already
 * added is passed back as the existing one. An unknown host yields a null class and bundle. Every
 * navigation is posted to the main looper, so the callback runs only once the looper idles.
 */
package com.garlavo.android.nlrouter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NLRouterFragmentRouteTest {

    public static class ShownScreen extends Fragment { }

    public static class HiddenScreen extends Fragment { }

    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Records each navigate call's class, bundle and existing fragment, and reports success only
     * when a class was found.
     */
    private final NLRouter.NavigationCallback callback = new NLRouter.NavigationCallback() {
        @Override
        public boolean navigate(Class<? extends Fragment> cls, Bundle bundle, Fragment existing) {
            calls.add(new Object[]{cls, bundle, existing});
            return cls != null;
        }
    };

    @Test
    public void visibleAndHiddenRoutesPickTheirOwnFragmentAndReuseAShownOne() {
        // Test hosts of their own.
        NLRouter.registerFragment("testlist", ShownScreen.class, null, true);
        // Registering the same host twice keeps both entries, told apart by the last argument.
        NLRouter.registerFragment("testlist", HiddenScreen.class, null, false);
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Fragment shown = new ShownScreen();
        // The fragment is added by tag without a container; commitNow makes it present in the
        // manager before routing starts.
        fm.beginTransaction().add(shown, "shown").commitNow();

        Uri uri = Uri.parse("speedway://testlist/archive?page=2");
        NLRouter.openFragment(fm, uri, callback, true);
        NLRouter.openFragment(fm, uri, callback, false);
        NLRouter.openFragment(fm, Uri.parse("speedway://nowhere"), callback, true);
        assertEquals(0, calls.size()); // posted, not run inline
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, calls.size());
        assertEquals(ShownScreen.class, calls.get(0)[0]);
        assertSame(shown, calls.get(0)[2]);
        Bundle bundle = (Bundle) calls.get(0)[1];
        assertEquals(uri, bundle.getParcelable("router_full_uri"));
        assertEquals("testlist", bundle.getString("router_host"));
        assertEquals("archive", bundle.getString("router_path"));
        assertEquals("2", bundle.getString("page"));

        assertEquals(HiddenScreen.class, calls.get(1)[0]);
        // No HiddenScreen is in the manager, so there is no existing fragment to reuse.
        assertNull(calls.get(1)[2]);

        // The unknown host gives a null class and a null bundle, so the callback answers false.
        assertNull(calls.get(2)[0]);
        assertNull(calls.get(2)[1]);
    }
}
