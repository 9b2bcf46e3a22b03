package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker, which no registry serves. It keeps every hit it is
 * sent, with the screen name current at the time, in {@link #sentHits}.
 */
public class Tracker {

    public final String trackingId;
    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        features.put("advertisingIdCollection", enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        features.put("autoActivityTracking", enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        features.put("exceptionReporting", enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * This only records a copy of the hit, with the current screen name, in sentHits, while the
     * real Tracker dispatches hits to Google Analytics.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        sentHits.add(sent);
    }
}
