/*
 * Checks that NLRouter.open, given an application context, starts the activity mapped to a URI's
 * host and copies the host, path, query parameters and full URI into the intent's extras. The open
 * helper asserts that routing succeeded and returns the intent Robolectric recorded as started.
 */
package com.garlavo.android.nlrouter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garlavo.speedway.ui.activity.impl.CategoryActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NLRouterActivityRouteTest {

    private Intent open(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(NLRouter.open(app, Uri.parse(uri), false));
        // getNextStartedActivity takes the recorded intent off the queue, so each open call reads
        // only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void hostsOpenTheirScreensWithTheRouteExtras() {
        // Sets the router's scheme through a static call, before any URI of that scheme is opened.
        NLRouter.setScheme("speedway");
        Intent category = open("speedway://category/nascar-cup?sort=new");
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("category", category.getStringExtra("router_host"));
        assertEquals("nascar-cup", category.getStringExtra("router_path"));
        assertEquals("new", category.getStringExtra("sort"));
        // The full URI travels as a Parcelable extra, equal to a freshly parsed copy of the same
        // string.
        assertEquals(Uri.parse("speedway://category/nascar-cup?sort=new"), category.getParcelableExtra("router_full_uri"));
        // started from the application, so in a new task
        assertNotEquals(0, category.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent video = open("speedway://video/105");
        assertEquals(ProgramDetailActivity.class.getName(), video.getComponent().getClassName());
        // Here the path is a single segment, passed through unchanged as router_path.
        assertEquals("105", video.getStringExtra("router_path"));

        // any other host falls back to the default host's screen
        assertEquals(MainActivity.class.getName(), open(NLRouter.buildUri("main", null, null).toString()).getComponent().getClassName());
        // A host with no path and no query still routes; the assertion inside the helper shows
        // open returns true for it.
        assertEquals(MainActivity.class.getName(), open("speedway://archives").getComponent().getClassName());
    }
}
