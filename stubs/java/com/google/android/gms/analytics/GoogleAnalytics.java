package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' entry point (com.google.android.gms.analytics), which no
 * registry serves. It hands out one Tracker per property id; nothing leaves the device.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private Context app;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // one per application (process): a new Application starts with no trackers
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new GoogleAnalytics();
            instance.app = context.getApplicationContext();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public static class Logger {
        private int logLevel;

        /**
         * The level is only stored and never read here, while the real Logger uses it to set how
         * much Google Analytics writes to the device log.
         */
        public void setLogLevel(int level) {
            logLevel = level;
        }
    }
}
