/*
 * Drives the rating prompt in a Robolectric application. setUp registers a ConfigManager,
 * initialises every registered component, applies a config whose rating endpoint sets appOpens to
 * 3 and daysUsed to 2, and only then calls AppRater.init. The test records launches, reads the
 * counters back through RatingStore, and moves the stored install time back so that showIfReady
 * can succeed.
 */
package com.garlavo.engine.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.impl.AppConfigParser;
import com.garlavo.engine.application.manager.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppRaterTest {

    /**
     * Milliseconds in one day, used to move the stored install time into the past.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        final ConfigManager manager = new ConfigManager();
        // The manager is registered before initAll so that it is initialised together with the
        // application.
        AppComponent.ComponentRegistry.register("lib.manager.configuration", manager);
        AppComponent.ComponentRegistry.initAll(app);
        // The parsed config must be applied before AppRater.init runs, so the rater starts with
        // the targets of 3 opens and 2 days.
        manager.applyConfig(new AppConfigParser("{\"endpoints\": {\"nl.app.rating\": "
                + "{\"params\": {\"appOpens\": \"3\", \"daysUsed\": \"2\"}}}}",
                ConfigManager.LocalizationTable.getInstance()).parse(), null);
        AppRater.init(app);
    }

    @Test
    public void promptsOnceLaunchesAndDaysReachTheirTargets() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppRater.recordLaunch();
        AppRater.recordLaunch();
        // Two launches on the same day count as two opens but only one day used.
        assertEquals(2, RatingStore.getAppOpens(app));
        assertEquals(1, RatingStore.getDaysUsed(app));
        assertFalse(AppRater.showIfReady(activity));

        AppRater.recordLaunch();
        // The third launch meets the open target, but the install time is still today, so no
        // prompt is shown.
        assertFalse("installed today", AppRater.showIfReady(activity));

        // Rewriting the install time to two days ago through the shared editor meets the day
        // condition without waiting.
        RatingStore.getEditor(app).putLong(RatingStore.KEY_INSTALL_TIME, System.currentTimeMillis() - 2 * DAY_MS).apply();
        assertTrue(AppRater.showIfReady(activity));
        // A shown prompt leaves a dialog that Robolectric can find.
        assertNotNull(ShadowDialog.getLatestDialog());
        // the prompt snoozes itself until the next day
        assertFalse(AppRater.showIfReady(activity));
    }
}
