package com.garlavo.speedway.host;

import com.garlavo.speedway.ui.activity.impl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: {@code mvn -B -q test -Dtest=StartApp}. Starts the backend stand-in,
 * launches the app from its launcher under Robolectric and prints each screen it reaches with the
 * texts it shows, until the home screen with its tabs. (Not a test: the name keeps it out of the
 * normal test run.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost().printScreens();
        try {
            host.launch(null);
            host.runUntilShown(MainActivity.class, 60000);
            host.run(Long.getLong("start.seconds", 3) * 1000);
        } finally {
            host.stop();
        }
    }
}
