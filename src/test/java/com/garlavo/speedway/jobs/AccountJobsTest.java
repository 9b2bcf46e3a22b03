/*
 * Acceptance tests for sign-in, registration, password reset, sign-out and order history, each
 * starting from a fresh launch and working the real screens through AppHost. The static helpers
 * act as a person would: tap finds the view showing a text and clicks it or its clickable
 * ancestor, type sets an EditText's text, and assertShows checks describe's screen text. Each test
 * waits on visible texts, Activity types or ApiManager state with runUntil. @After stops the host,
 * so its Activities and backend server end with the test.
 */
package com.garlavo.speedway.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.host.AppHost;
import com.garlavo.speedway.ui.activity.impl.AccountActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account jobs, each from the launcher through Settings against the backend stand-in.
 * instrumentedPackages gives the launched app a sandbox of its own: its singletons (GarlaVoTracker
 * and its trackers) outlive a test in Robolectric's shared class loader and would reach the unit
 * tests that run later in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class, instrumentedPackages = "com.garlavo.speedway.host")
public class AccountJobsTest {

    /**
     * The account the flows below treat as existing: racing1 signs it in, and registering it again
     * is refused.
     */
    static final String USER = "fan@speedway.example";
    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void signIn() {
        openSettings(host);
        tap(host, "Sign In");
        host.runUntilShown(AccountActivity.class, 10000);

        // The empty form is refused without waiting on any request: tap's 50 ms run is enough for
        // the message, so no runUntil is needed here.
        tap(host, "Sign In");
        assertShows(host, "Please enter your email address.");

        type(host, R.id.login_username, USER);
        type(host, R.id.login_password, "wrong12");
        tap(host, "Sign In");
        host.runUntil("the refusal", 10000, () -> host.describe().contains("The email address or password is not correct."));
        // Closes the refusal, so the next attempt starts with no dialog showing.
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);

        type(host, R.id.login_password, "racing1");
        tap(host, "Sign In");
        host.runUntilShown(SettingActivity.class, 10000);
        // Sign-in counts as finished only once the device link token is set, which may happen
        // after the return to Settings.
        host.runUntil("the device link", 10000, () -> ApiManager.getInstance().getDeviceLinkToken() != null);
        assertTrue(ApiManager.getInstance().isAuthenticated());
        assertShows(host, USER);
    }

    @Test
    public void register() {
        openSettings(host);
        tap(host, "Sign In");
        host.runUntilShown(AccountActivity.class, 10000);
        tap(host, "Register");
        host.runUntil("the register form", 10000, () -> host.current().findViewById(R.id.creat_account_button) != null);

        tap(host, "Register");
        assertShows(host, "Please enter your first name.");

        type(host, R.id.register_userfirstname, "Alex");
        type(host, R.id.register_userlastname, "Racer");
        type(host, R.id.register_username, USER);
        type(host, R.id.register_userpwd, "pitstop9");
        type(host, R.id.register_userconfirmpwd, "pitstop9");
        type(host, R.id.date_birth_month, "5");
        type(host, R.id.date_birth_day, "20");
        // Twelve years before the current year: in year Y the birth year is Y-12, giving an age of
        // 11 or 12, which is under 18 on any day the test runs. The checkbox below is ticked with
        // setChecked, which runs no click listener.
        type(host, R.id.date_birth_year, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12));
        ((android.widget.CheckBox) host.current().findViewById(R.id.agree_terms_of_use_checkbox)).setChecked(true);
        tap(host, "Register");
        assertShows(host, "You must be 18 or older to register.");

        type(host, R.id.date_birth_year, "1990");
        tap(host, "Register");
        host.runUntil("the taken name", 10000, () -> host.describe().contains("An account with this email address already exists."));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);

        // USER is already taken, so a new address is entered; Settings must then show that address
        // once the account exists.
        type(host, R.id.register_username, "alex@speedway.example");
        tap(host, "Register");
        host.runUntilShown(SettingActivity.class, 10000);
        host.runUntil("Settings with the new account", 10000, () -> host.describe().contains("alex@speedway.example"));
        assertTrue(ApiManager.getInstance().isAuthenticated());
    }

    @Test
    public void forgotPassword() {
        openSettings(host);
        tap(host, "Sign In");
        host.runUntilShown(AccountActivity.class, 10000);
        tap(host, "Forgot Password");
        host.runUntil("the reset form", 10000, () -> host.current().findViewById(R.id.forget_password_username) != null);

        type(host, R.id.forget_password_username, "nobody@speedway.example");
        tap(host, "Send us an email");
        host.runUntil("the unknown user", 10000, () -> host.describe().contains("No account uses this email address."));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);

        type(host, R.id.forget_password_username, USER);
        tap(host, "Send us an email");
        host.runUntil("the sent dialog", 10000, () -> host.describe().contains("We sent you an email to reset your password."));
    }

    @Test
    public void signOut() {
        openSettings(host);
        signIn(host, USER);
        // Kept to show that signing out replaces the user's token with a different, non-null one
        // instead of clearing it.
        String userToken = ApiManager.getInstance().getAccessToken();

        tap(host, "Sign Out");
        host.runUntil("the sign-out", 10000, () -> !ApiManager.getInstance().isAuthenticated());
        assertTrue(host.describe(), find(host.current().getWindow().getDecorView(), "Sign In") != null);
        assertTrue(ApiManager.getInstance().getDeviceLinkToken() == null);
        String token = ApiManager.getInstance().getAccessToken();
        assertTrue(token != null && !token.equals(userToken));
    }

    @Test
    public void orderHistory() {
        openSettings(host);
        signIn(host, USER);
        tap(host, "Order History");
        host.runUntil("the orders", 10000, () -> host.describe().contains("Daytona 500 Classic replay"));
        assertShows(host, "Season Pass");
        assertShows(host, "Champion Interview");
    }

    @Test
    public void orderHistoryEmpty() {
        openSettings(host);
        // A second account, for which the order-history screen shows no orders and no
        // subscriptions.
        signIn(host, "pit@speedway.example");
        tap(host, "Order History");
        host.runUntil("the empty rows", 10000, () -> host.describe().contains("You have no video orders."));
        assertShows(host, "You have no subscriptions.");
    }

    /** Signs a stand-in user in from Settings and waits for the device link. */
    static void signIn(AppHost host, String user) {
        submitSignIn(host, user);
        host.runUntilShown(SettingActivity.class, 10000);
        host.runUntil("the device link", 10000, () -> ApiManager.getInstance().getDeviceLinkToken() != null);
    }

    /** Opens sign-in from Settings and sends the user's name and password. */
    static void submitSignIn(AppHost host, String user) {
        tap(host, "Sign In");
        host.runUntilShown(AccountActivity.class, 10000);
        type(host, R.id.login_username, user);
        type(host, R.id.login_password, "racing1");
        tap(host, "Sign In");
    }

    /** Launches the app without its greeting and opens Settings from the home screen's menu. */
    static SettingActivity openSettings(AppHost host) {
        host.backend().set("config.drop", "nl.app.greeting");
        host.launch(null);
        MainActivity main = host.runUntilShown(MainActivity.class, 30000);
        // Clicks the menu item through the shadow Activity, which hands it to the Activity's
        // options-item handling without opening the menu.
        shadowOf(main).clickMenuItem(R.id.setting_view);
        return host.runUntilShown(SettingActivity.class, 10000);
    }

    static void assertShows(AppHost host, String text) {
        assertTrue(host.describe(), host.describe().contains(text));
    }

    /**
     * Sets the text directly: no key events or focus changes happen, and only the text watchers
     * attached to the field run.
     */
    static void type(AppHost host, int field, String text) {
        ((EditText) host.current().findViewById(field)).setText(text);
    }

    /** Taps what shows {@code text} on the top screen (or its clickable row), as a person would. */
    static void tap(AppHost host, String text) {
        // Searches only the top Activity's own window, so a view inside a showing dialog is never
        // found here.
        View view = find(host.current().getWindow().getDecorView(), text);
        assertNotNull(text + " not on screen: " + host.describe(), view);
        view.performClick();
        // Runs 50 ms afterwards, so work the click posted, such as a validation message or a
        // startActivity, has happened before the next check.
        host.run(50);
    }

    /** The first view showing {@code text} that takes taps itself or through its row. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the whole text to match. From a match, the loop climbs the parents
        // to the first one with a click listener, so tapping a label clicks its row. If none has a
        // listener, the search goes on through the rest of the tree.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row.hasOnClickListeners()) {
                    return row;
                }
            }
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
