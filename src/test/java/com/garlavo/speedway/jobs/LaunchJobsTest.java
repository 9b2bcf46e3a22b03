/*
 * Starts the app through AppHost from a plain launch or a deep-link URI, advances it until a
 * condition on what it shows holds, and checks the start-up outcome. Each test first resets the
 * application manager so the app starts as a new process would. The @After hook stops the host
 * even after a failed assertion. Backend behavior is chosen by setting keys on host.backend(), or
 * by stopping it, before the launch that should see it.
 */
package com.garlavo.speedway.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.host.AppHost;
import com.garlavo.speedway.ui.activity.impl.CategoryActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Launch and deep links, each from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class, instrumentedPackages = "com.garlavo.speedway.host")
public class LaunchJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void coldStart() {
        // each test is a new process to the app
        ApplicationManager.getInstance().reset();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void launchGreetsThenShowsOneTabPerMenuEntry() {
        host.launch(null);
        host.runUntil("greeting", 20000, () -> host.describe().contains("Welcome to Speedway"));
        // The negative button dismisses the greeting and the launch goes on; in the forced-upgrade
        // test the same button ends the app instead.
        assertTrue(host.tapDialog(DialogInterface.BUTTON_NEGATIVE));
        MainActivity main = host.runUntilShown(MainActivity.class, 20000);
        // Tabs are built once the menu feed arrives, so the wait covers both a missing layout and
        // a partial count before requiring exactly four.
        host.runUntil("tabs", 5000, () -> main.getTabLayout() != null && main.getTabLayout().getTabCount() == 4);
        // Index 1 is the second menu entry; String.valueOf turns a null tab text into "null",
        // failing the comparison instead of throwing.
        assertEquals("Archives", String.valueOf(main.getTabLayout().getTabAt(1).getText()));
        assertNotNull(ApiManager.getInstance().getAccessToken());
    }

    @Test
    public void forceUpgradeGreetingBlocksTheLaunch() {
        host.backend().set("greeting.forceUpgrade", "true");
        host.launch(null);
        host.runUntil("upgrade greeting", 20000, () -> host.describe().contains("Update Now"));
        assertTrue(host.tapDialog(DialogInterface.BUTTON_NEGATIVE));
        host.runUntil("the app closing", 5000, () -> host.current() == null);
    }

    @Test
    public void unreachableFeedShowsTheOfflineDialog() {
        // With the backend down before launch no feed request can succeed, and the 30-second limit
        // leaves room for those requests to fail.
        host.backend().stop();
        host.launch(null);
        host.runUntil("offline dialog", 30000, () -> host.dialog() != null
                && host.describe().contains("Error | You are offline. Please connect to the internet and try again. | OK"));
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // Dropping the greeting config removes the dialog, so every deep link below reaches its
        // screen without a tap.
        host.backend().set("config.drop", "nl.app.greeting");
        host.launch(Uri.parse("speedway://category/cup-series"));
        host.runUntil("category", 20000, () -> host.current() instanceof CategoryActivity
                && host.describe().contains("Cup Series"));
        host.launch(Uri.parse("speedway://video/103"));
        host.runUntil("video", 20000, () -> host.current() instanceof ProgramDetailActivity
                && host.describe().contains("Bristol Night Race"));
        host.launch(Uri.parse("speedway://main"));
        host.runUntilShown(MainActivity.class, 20000);
        // Archives and events are tabs of the main screen, so the check reads the ViewPager's
        // page: 1 for archives, matching tab 1 "Archives" in the first test, and 0 for events.
        host.launch(Uri.parse("speedway://archives"));
        host.runUntil("archives tab", 20000, () -> host.current() instanceof MainActivity
                && ((ViewPager) host.current().findViewById(R.id.viewPager)).getCurrentItem() == 1);
        host.launch(Uri.parse("speedway://events"));
        host.runUntil("events tab", 20000, () -> host.current() instanceof MainActivity
                && ((ViewPager) host.current().findViewById(R.id.viewPager)).getCurrentItem() == 0);
    }
}
