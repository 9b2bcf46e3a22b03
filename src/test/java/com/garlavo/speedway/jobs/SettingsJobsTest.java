/*
 * Drives the settings screen and launch-time jobs through AppHost, reusing AccountJobsTest's
 * helpers to open settings, find rows by label, tap them and check shown text. settings() flips
 * the local-time switch and checks both the main screen's event times and the saved preference,
 * then follows the FAQ, terms and app-info rows. The other tests seed backend keys or the app's
 * shared preferences before a launch, then check the geo screen, the rating prompt and its beacon,
 * or the offline notification.
 */
package com.garlavo.speedway.jobs;

import static com.garlavo.speedway.jobs.AccountJobsTest.assertShows;
import static com.garlavo.speedway.jobs.AccountJobsTest.find;
import static com.garlavo.speedway.jobs.AccountJobsTest.openSettings;
import static com.garlavo.speedway.jobs.AccountJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.garlavo.app.core.preferences.PreferenceHelper;
import com.garlavo.app.core.ui.activity.AppGeoActivity;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.host.AppHost;
import com.garlavo.speedway.ui.activity.impl.AppInfoActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.SettingActivity;
import com.garlavo.speedway.ui.activity.impl.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The settings, geo blackout, rating prompt and network jobs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class, instrumentedPackages = "com.garlavo.speedway.host")
public class SettingsJobsTest {

    final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void settings() {
        SettingActivity settings = openSettings(host);
        // The switch starts on, matching the fallback of true that the preference check below
        // passes to getBoolean.
        assertTrue(localTimeSwitch(settings).isChecked());
        settings.onBackPressed();
        MainActivity main = host.runUntilShown(MainActivity.class, 10000);
        host.runUntil("the live events", 10000, () -> host.describe().contains("Charlotte 600"));
        // The description as message shows what was on screen if an " ET" suffix appears while
        // local time is on; the leading space keeps it from matching inside words.
        assertFalse(host.describe(), host.describe().contains(" ET"));

        shadowOf(main).clickMenuItem(R.id.setting_view);
        // A click flips the switch from on to off; the main screen must then show the suffix right
        // before the event name, in the " | " order describe uses.
        localTimeSwitch(host.runUntilShown(SettingActivity.class, 10000)).performClick();
        host.current().onBackPressed();
        main = host.runUntilShown(MainActivity.class, 10000);
        host.runUntil("the times in ET", 10000, () -> host.describe().contains(" ET | Charlotte 600"));

        shadowOf(main).clickMenuItem(R.id.setting_view);
        settings = host.runUntilShown(SettingActivity.class, 10000);
        assertFalse(localTimeSwitch(settings).isChecked());
        // getBoolean would return its default true if nothing was stored, so false proves the off
        // state was written.
        assertFalse(PreferenceHelper.getBoolean(settings, "uselocalTime", true));

        // Each row opens the web screen on a page of the local backend; openPage goes back to
        // settings so the next row can be tapped.
        assertEquals("http://127.0.0.1:18765/pages/faq.html", openPage(settings, "Questions"));
        assertEquals("http://127.0.0.1:18765/pages/terms.html", openPage(settings, "Terms of Use"));
        tap(host, "App Info");
        host.runUntilShown(AppInfoActivity.class, 10000);
        host.runUntil("the device rows", 10000, () -> host.describe().contains("Device ID"));
        assertShows(host, "App version");
        assertShows(host, "Hardware model");
    }

    @Test
    public void geoBlackout() {
        openSettings(host);
        // Set after settings opened but before sign-in, so the geo check reached by submitting
        // sign-in sees the allowed country.
        host.backend().set("geo.allowed", "CA");
        AccountJobsTest.submitSignIn(host, AccountJobsTest.USER);
        host.runUntilShown(AppGeoActivity.class, 10000);
        assertShows(host, "This content is not available in your location:\nCharlotte, NC, US");
    }

    @Test
    public void ratingPrompt() {
        // commit() writes the preference at once, so the install time is in place before the first
        // launch reads it.
        Application app = RuntimeEnvironment.getApplication();
        // the rating state was started (the app first ran) eight days ago; the feed asks for 2 launches and 7 days
        app.getSharedPreferences("nl_app_rating", 0).edit()
                .putLong("installTime", System.currentTimeMillis() - 8 * 86400000L).commit();
        // With two opens required, the first launch must not prompt and the second must.
        host.backend().set("rating.appOpens", "2");
        host.backend().set("config.drop", "nl.app.greeting");
        host.launch(null);
        // Finishing the main screen ends the first session, and 200 ms of running lets any late
        // dialog appear before asserting none did.
        host.runUntilShown(MainActivity.class, 30000).finish();
        host.run(200);
        assertNull(host.describe(), host.dialog());

        host.launch(null);
        host.runUntil("the rating prompt", 30000, () -> host.describe().contains("Enjoying Speedway?"));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive choice is reported as a beacon to the backend, matched as text in the
        // beacons' map form.
        host.runUntil("the recorded choice", 10000,
                () -> host.backend().getBeacons().toString().contains("_trackAction=RATENOW, _trackCategory=RATING_PROMPT_SELECTION"));
    }

    @Test
    public void networkLoss() {
        Application app = RuntimeEnvironment.getApplication();
        host.backend().set("config.drop", "nl.app.greeting");
        host.launch(null);
        host.runUntilShown(MainActivity.class, 30000);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // A null active network means no connection; the app's offline notification is then looked
        // up by id 1000.
        network(app, null);
        Notification offline = shadowOf(notifications).getNotification(1000);
        assertEquals("You are offline.", offline.extras.getString(Notification.EXTRA_TEXT));

        network(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(shadowOf(notifications).getNotification(1000));
    }

    /** What Android does when the device's network changes: the new state, then the broadcast. */
    void network(Application app, NetworkInfo active) {
        // State first, broadcast second, so receivers reading the active network get the new one;
        // the 50 ms run lets them act.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(50);
    }

    /** Taps the row, returns the address the web screen loads, and goes back to Settings. */
    String openPage(SettingActivity settings, String row) {
        tap(host, row);
        WebViewActivity web = host.runUntilShown(WebViewActivity.class, 10000);
        String url = shadowOf((WebView) web.findViewById(R.id.nl_inner_webview)).getLastLoadedUrl();
        web.onBackPressed();
        host.runUntilShown(SettingActivity.class, 10000);
        return url;
    }

    static CompoundButton localTimeSwitch(SettingActivity settings) {
        android.view.ViewGroup right = find(settings.getWindow().getDecorView(), "Show times in local time")
                .findViewById(R.id.menu_right_content);
        // The row is found by its label; the switch is the second child of its right-hand content,
        // so a change in that layout breaks the cast.
        return (CompoundButton) right.getChildAt(1);
    }
}
