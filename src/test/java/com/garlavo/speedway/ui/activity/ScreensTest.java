/*
 * Opens every screen directly with Robolectric, without AppHost, against a BackendServer on port
 * 18765. It first checks the dispatcher and splash hand-offs, then builds each screen from its own
 * intent and checks one view of its layout. runFor advances the main looper in 50 ms steps with
 * short real sleeps so posted work and the server's replies both get time. tearDown stops the
 * server if it started and clears static singletons by reflection.
 */
package com.garlavo.speedway.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.ui.activity.impl.AccountActivity;
import com.garlavo.speedway.ui.activity.impl.AppInfoActivity;
import com.garlavo.speedway.ui.activity.impl.CategoryActivity;
import com.garlavo.speedway.ui.activity.impl.FullScreenVideoPlayerActivity;
import com.garlavo.speedway.ui.activity.impl.LaunchDispatcherActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;
import com.garlavo.speedway.ui.activity.impl.SearchActivity;
import com.garlavo.speedway.ui.activity.impl.SettingActivity;
import com.garlavo.speedway.ui.activity.impl.SplashActivity;
import com.garlavo.speedway.ui.activity.impl.WebViewActivity;
import com.garlavo.stubs.backend.BackendServer;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class)
public class ScreensTest {

    /**
     * Stays null if the test fails before starting the server, hence the check in tearDown.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        // The app's components, its tracker and the GA stand-in are process singletons: later
        // tests in this sandbox start as a new process would.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(AppComponent.ComponentRegistry.class,
                "components")).clear();
        // Both fields are set by name; renaming either static field makes tearDown throw.
        ReflectionHelpers.setStaticField(GarlaVoTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleAnalytics.class, "instance", null);
    }

    /**
     * Each step idles 50 ms of looper time and sleeps 10 ms of real time, so 500 ms costs about
     * 100 ms real; a count not a multiple of 50 rounds up, e.g. 120 runs three steps.
     */
    private static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption becomes an assertion error, since runFor declares no checked
                // exception.
                throw new AssertionError(e);
            }
        }
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Creates the screen, lets its posted fragments settle and checks a view of its layout. */
    private static Activity open(Intent intent, int viewId) {
        // setup() takes the screen through create, start, post-create, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                classOf(intent), intent).setup();
        runFor(500);
        Activity activity = controller.get();
        // The class name as message tells which screen lacks its view.
        assertNotNull(activity.getClass().getSimpleName(), activity.findViewById(viewId));
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Intents built by intent() always name a component, so getComponent is not null here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(18765);

        // Not initialized yet: the launcher hands over to the splash screen.
        Activity dispatcher = Robolectric.buildActivity(LaunchDispatcherActivity.class,
                intent(LaunchDispatcherActivity.class)).setup().get();
        assertTrue(dispatcher.isFinishing());
        // getNextStartedActivity takes the intent off the queue, so the splash loop below sees
        // only later starts.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The splash screen loads the config and menu feeds, greets, then opens the main screen.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                intent(SplashActivity.class)).setup();
        Intent next = null;
        // Up to 200 rounds of 100 ms, 20 seconds of looper time; each round taps away a showing
        // greeting and stops once the splash starts something.
        for (int i = 0; i < 200 && next == null; i++) {
            runFor(100);
            Dialog greeting = ShadowDialog.getLatestDialog();
            if (greeting instanceof AlertDialog && greeting.isShowing()) {
                ((AlertDialog) greeting).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        open(intent(MainActivity.class), R.id.tabLayout);
        // router_path picks the category or program, which the backend must serve.
        open(intent(CategoryActivity.class).putExtra("router_path", "series"), R.id.iv_category);
        open(intent(ProgramDetailActivity.class).putExtra("router_path", "bristol-night-race"),
                R.id.detail_page_player);
        open(intent(SettingActivity.class), R.id.user_menu_content);
        // The Companion accessors give the extra's key and the index of the sign-in page, which
        // login_username confirms.
        open(intent(AccountActivity.class).putExtra(AccountActivity.Companion.getExtraKey(),
                AccountActivity.Companion.getLoginIndex()), R.id.login_username);
        // The browser URL extra points the web screen at a page of the same server.
        open(intent(WebViewActivity.class).putExtra("com.garlavo.intent.extra.EXTRA_BROWER_URL",
                "http://127.0.0.1:18765/pages/faq.html"), R.id.webview);
        open(intent(AppInfoActivity.class), R.id.fragment_page);
        open(intent(SearchActivity.class), R.id.search_view);
        // Without a media request there is nothing to play: the player closes.
        assertTrue(open(intent(FullScreenVideoPlayerActivity.class), R.id.inline_video_player).isFinishing());
    }
}
