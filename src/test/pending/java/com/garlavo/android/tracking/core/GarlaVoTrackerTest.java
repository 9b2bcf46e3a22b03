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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // SWApplication is not in the build yet
public class GarlaVoTrackerTest {

    @Test
    public void eventsReachQosAsPostedFormsAndGaAsAScreenViewForTheShownPageThenAnEvent() throws Exception {
        final List<String> forms = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qos", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = exchange.getRequestMethod() + " " + URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                forms.add(form);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            GarlaVoTracker.initialize(app, null);
            GarlaVoTracker tracker = GarlaVoTracker.getInstance();
            tracker.getDataStore().setHasSubscription(true).setVip(false);
            // TrackingApplication takes the URL from config node nl.service.qos; ConfigManager is not in the build yet
            tracker.registerModule(new QosTracker.Builder(app)
                    .serverUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/qos")
                    .updateInterval(30000).siteId("site").productId("product").build());
            tracker.registerModule(new GaTracker.Builder(app).withGaId("UA-test").build());
            Tracker ga = GoogleAnalytics.getInstance(app).newTracker("UA-test");

            tracker.dispatchPlaybackEvent(new PageParams(null, "START", "home"));
            tracker.dispatchPlaybackEvent(new PageParams(null, "STOP", "home"));
            tracker.dispatchPlaybackEvent(new EventParams("RATING_PROMPT_SELECTION", "LATER"));
            // registering QoS posts APP FIRSTLAUNCH first; the senders race, so the order varies
            for (int i = 0; i < 400 && (forms.size() < 4 || ga.sentHits.size() < 2); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(4, forms.size());
            String all = forms.toString();
            assertTrue(all, all.contains("_trackAction=FIRSTLAUNCH&_trackType=APP"));
            assertTrue(all, all.contains("POST _appName=") && all.contains("_trackAction=START&_trackType=PAGE")
                    && all.contains("pageName=home&productID=product&siteID=site"));
            assertTrue(all, all.contains("_pageViewDuration=0&_sessionID="));
            assertTrue(all, all.contains("_trackAction=STOP&_trackType=PAGE"));
            // the page stop is no screen view: the next hit is the event's
            assertEquals(2, ga.sentHits.size());
            Map<String, String> hit = ga.sentHits.get(0);
            assertEquals("screenview", hit.get("hitType"));
            assertEquals("home", hit.get("screenName"));
            assertEquals("true", hit.get("dimension1"));
            assertEquals("false", hit.get("dimension2"));
            hit = ga.sentHits.get(1);
            assertEquals("event", hit.get("hitType"));
            assertEquals("RATING_PROMPT_SELECTION", hit.get("category"));
            assertEquals("LATER", hit.get("action"));
            assertEquals("0", hit.get("value"));
        } finally {
            server.stop(0);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
