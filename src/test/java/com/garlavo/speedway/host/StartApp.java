/*
 * Runs the app from its launcher with screen printing on and answers any dialog until MainActivity
 * is on top. It then lets the app run a few more seconds and stops the host.
 */
package com.garlavo.speedway.host;

import android.content.DialogInterface;

import com.garlavo.speedway.ui.activity.impl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.garlavo.speedway.application.TestSWApplication;

/**
 * README's start command: {@code mvn -B -q test -Dtest=StartApp}. Starts the backend stand-in,
 * launches the app from its launcher under Robolectric and prints each screen it reaches with the
 * texts it shows, until the home screen with its tabs. (Not a test: the name keeps it out of the
 * normal test run.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost().printScreens();
        try {
            // In the wait below, only MainActivity ends the loop. The second branch always ends in
            // false, because printf returns its stream and never null, so it only taps the first
            // visible button and logs the tap.
            host.launch(null);
            // the person at the device answers the greeting (or any dialog) with its first button
            host.runUntil("MainActivity", 60000, () -> host.current() instanceof MainActivity
                    || (tapAny(host) && System.out.printf("[user] taps the dialog's button%n") != null && false));
            // The run length comes from the start.seconds system property, 3 by default; for
            // example, -Dstart.seconds=10 runs for ten seconds.
            host.run(Long.getLong("start.seconds", 3) * 1000);
        } finally {
            host.stop();
        }
    }

    private static boolean tapAny(AppHost host) {
        return host.tapDialog(DialogInterface.BUTTON_POSITIVE) || host.tapDialog(DialogInterface.BUTTON_NEUTRAL)
                || host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
    }
}
