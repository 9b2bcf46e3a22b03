/*
 * Checks the tracker end to end. The configuration is fetched from a local BackendServer and
 * applied, and QoS and GA modules are registered from its nodes. Three dispatched events must then
 * reach QoS as posted beacons and GA as a screen view followed by an event. The modules send from
 * their own threads, so the test alternates real sleeps with idling the main looper until both
 * sides reach their expected counts.
 */
package com.garlavo.android.tracking.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garlavo.android.tracking.ga.GaTracker;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.android.tracking.params.event.PageParams;
import com.garlavo.android.tracking.qos.QosTracker;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.impl.AppConfigParser;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.stubs.backend.BackendServer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GarlaVoTrackerTest {

    @Test
    public void eventsReachQosAsPostedFormsAndGaAsAScreenViewForTheShownPageThenAnEvent() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // as in a fresh process: no components left registered by an earlier test's application
            java.lang.reflect.Field registered = AppComponent.ComponentRegistry.class.getDeclaredField("components");
            registered.setAccessible(true);
            ((Map<?, ?>) registered.get(null)).clear();
            ConfigManager config = new ConfigManager();
            AppComponent.ComponentRegistry.register("lib.manager.configuration", config);
            AppComponent.ComponentRegistry.initAll(app);
            InputStream feed = new URL("http://127.0.0.1:" + backend.getPort() + "/config").openStream();
            // The \A delimiter makes Scanner.next return the whole stream as one string, which
            // AppConfigParser turns into the config applied here with a null second argument.
            config.applyConfig(new AppConfigParser(new Scanner(feed, "UTF-8").useDelimiter("\\A").next(),
                    LocalizationTable.getInstance()).parse(), null);
            feed.close();

            // The tracker is initialised before getInstance, and the data store flags are set
            // before the modules register, so every beacon carries them.
            GarlaVoTracker.initialize(app, null);
            GarlaVoTracker tracker = GarlaVoTracker.getInstance();
            tracker.getDataStore().setHasSubscription(true).setVip(false);
            // as TrackingApplication.setupTracking registers them from the config nodes
            tracker.registerModule(new QosTracker.Builder(app)
                    .serverUrl(LocalizationTable.getUrl("nl.service.qos"))
                    .updateInterval(30000)
                    .siteId(LocalizationTable.getValue("nl.service.qos", "siteID"))
                    .productId(LocalizationTable.getValue("nl.service.qos", "productID")).build());
            tracker.registerModule(new GaTracker.Builder(app)
                    .withGaId(LocalizationTable.getValue("nl.service.gaa", "gaa")).build());
            // The test reads sentHits from this tracker, so the GA module's hits are expected to
            // land on it.
            Tracker ga = GoogleAnalytics.getInstance(app).newTracker("UA-18765-1");

            // A page START and STOP for home, then a rating prompt event; with the launch beacon
            // these make four QoS posts.
            tracker.dispatchPlaybackEvent(new PageParams(null, "START", "home"));
            tracker.dispatchPlaybackEvent(new PageParams(null, "STOP", "home"));
            tracker.dispatchPlaybackEvent(new EventParams("RATING_PROMPT_SELECTION", "LATER"));
            // Polls up to 400 times at 25 ms, about 10 s, until four beacons and two GA hits
            // exist; each round also runs the work posted to the main looper.
            for (int i = 0; i < 400 && (backend.getBeacons().size() < 4 || ga.sentHits.size() < 2); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // registering QoS posts APP FIRSTLAUNCH first; the senders race, so the order varies
            List<Map<String, Object>> beacons = backend.getBeacons();
            assertEquals(4, beacons.size());
            String all = beacons.toString();
            assertTrue(all, all.contains("_trackAction=FIRSTLAUNCH, _trackType=APP"));
            assertTrue(all, all.contains("_trackAction=START, _trackType=PAGE"));
            // Some page beacon carries a zero view duration, matched as a substring because the
            // order varies.
            assertTrue(all, all.contains("_pageViewDuration=0"));
            assertTrue(all, all.contains("_trackAction=STOP, _trackType=PAGE"));
            assertTrue(all, all.contains("_trackAction=LATER, _trackCategory=RATING_PROMPT_SELECTION, _trackType=EVENT"));
            // Site and product come from the config's QoS node, and hasSubscription from the data
            // store, on every beacon including the launch one.
            for (Map<String, Object> beacon : beacons) {
                assertEquals("Garlavo", beacon.get("siteID"));
                assertEquals("Speedway", beacon.get("productID"));
                assertEquals("true", beacon.get("hasSubscription"));
            }
            // the page stop is no screen view: the next hit is the event's
            assertEquals(2, ga.sentHits.size());
            // The START for home becomes the first hit, a screen view named after the page.
            Map<String, String> hit = ga.sentHits.get(0);
            assertEquals("screenview", hit.get("hitType"));
            assertEquals("home", hit.get("screenName"));
            assertEquals("true", hit.get("dimension1"));
            assertEquals("false", hit.get("dimension2"));
            hit = ga.sentHits.get(1);
            assertEquals("event", hit.get("hitType"));
            assertEquals("RATING_PROMPT_SELECTION", hit.get("category"));
            assertEquals("LATER", hit.get("action"));
            // The event is sent with value 0, as EventParams was given no value.
            assertEquals("0", hit.get("value"));
        } finally {
            backend.stop();
        }
    }
}
