/*
 * Sends tracking data to Google Analytics as screen views or events. onTrack merges the shared
 * data store with each non-default params object that has a string _trackType, then hands the map
 * to trackEvent. onComplete validates a dispatch request's params against its config, merges the
 * request's result parameters into the config, and sends one hit built from config fields. The
 * Builder collects the tracking ID, and the constructor takes a builder-supplied tracker or
 * creates one from the settings.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.DefaultParams;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.core2.BaseTracker;
import com.garlavo.android.tracking.core2.DispatchRequest;
import com.garlavo.android.tracking.core2.TrackingLog;
import com.garlavo.android.tracking.core2.VideoTracker;

import java.util.Map;

public class GaTracker extends BaseTracker {

    private final Tracker tracker;
    private final GaSettings config;

    private GaTracker(Builder builder) {
        super(builder.context);
        // config must be assigned before createGaTracker, which reads the ID and flags from
        // this.config.
        this.config = builder.config;
        this.tracker = createGaTracker(this.context, builder);
    }

    @Override
    public void onComplete(DispatchRequest request, Map<String, String> config) {

        if (GaMediaLoggers.GaMediaLogger.trackMedia(config, request.params)) {

            if (request.resultParams != null) {
                // Result parameters are copied into the caller's config map, overwriting
                // same-named keys before the hit fields are read.
                config.putAll(request.resultParams);
            }

            Object _trackType = request.params.get("_trackType");
            // Only a _trackType of exactly "PAGE" makes a screen view; any other value, including
            // a missing one, is sent as an event.
            if (TextUtils.equals((String) _trackType, "PAGE")) {
                String screenName = config.get("screenName");
                this.tracker.setScreenName(screenName);
                HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
                addCustomFields(screenViewBuilder, config.get("gaDimension"), config.get("gaMetric"));
                this.tracker.send(screenViewBuilder.build());
            } else {
                String category = config.get("category");
                String action = config.get("action");
                String label = config.get("label");
                // config must hold "value" as a decimal long; a missing or non-numeric value makes
                // parseLong throw and no event is sent.
                long value = Long.parseLong(config.get("value"));

                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(category, action);
                addCustomFields(eventBuilder, config.get("gaDimension"), config.get("gaMetric"));
                eventBuilder.setLabel(label);
                eventBuilder.setValue(value);
                this.tracker.send(eventBuilder.build());
                TrackingLog.info("GATracker", "googleTrack.send(" + eventBuilder.toString() + ")");
            }
        }
    }

    @Override
    public String getName() {
        return "nl.lib.tracker.ga";
    }

    @Override
    public String getVersion() {
        return "js/ga.js";
    }

    @Override
    public VideoTracker createTracker() {
        return new GaTrackerWrapper(this);
    }

    @Override
    public void onTrack(TrackParams data) {
        if (data instanceof DefaultParams) {
            //ignore, don't send the default data.
        } else {
            Object _trackType = data.get("_trackType");
            // Events without a string _trackType are dropped.
            if (_trackType != null && _trackType instanceof String) {
                TrackParams params = new TrackParams();
                params.putAll(GarlaVoTracker.getInstance().getDataStore());
                // The shared store goes in first, so keys in the event data override store values
                // with the same name.
                params.putAll(data);
                trackEvent(params.toMap());
            }
        }
    }

    /**
     * Maps comma-separated positions to one-based custom indexes; empty or unparsable entries are
     * skipped but still use up their position. For example gaDimension "a,,c" sets dimension 1 to
     * "a" and dimension 3 to "c", and gaMetric "1.5,x,2" sets metric 1 to 1.5 and metric 3 to 2.
     */
    private void addCustomFields(HitBuilders.HitBuilder<?> builder, String gaDimension, String gaMetric) {
        String[] fields = splitCsv(gaDimension);
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                String value = fields[i];
                if (!TextUtils.isEmpty(value)) {
                    builder.setCustomDimension(i + 1, value);
                }
            }
        }

        fields = splitCsv(gaMetric);
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                Float metric = parseFloatValue(fields[i]);
                if (metric != null) {
                    builder.setCustomMetric(i + 1, metric.floatValue());
                }
            }
        }
    }

    private String[] splitCsv(String string) {
        // Returns null for null or empty input; String.split drops trailing empty entries, so
        // "a,b,," gives two fields.
        return TextUtils.isEmpty(string) ? null : string.split(",");
    }

    /**
     * Returns null when the text is empty or not a float, after printing the parse exception.
     */
    private Float parseFloatValue(String value) {
        Float metric = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                metric = Float.parseFloat(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metric;
    }

    private Tracker createGaTracker(Context context, Builder builder) {
        GoogleAnalytics ins = GoogleAnalytics.getInstance(context);
        ins.getLogger().setLogLevel(GarlaVoTracker.getInstance().isDebugMode() ? 0 : 3);

        Tracker tracker;
        // A tracker passed in through the builder is used as is, without applying the settings
        // flags.
        if (builder.tracker == null) {
            tracker = ins.newTracker(this.config.getGaId());
            tracker.enableAdvertisingIdCollection(this.config.isAdvertisingIdCollection());
            tracker.enableAutoActivityTracking(this.config.isAutoActivityTracking());
            tracker.enableExceptionReporting(this.config.isExceptionReporting());
        } else {
            tracker = builder.tracker;
        }
        return tracker;
    }

    public static class Builder extends AppContextHolder {
        private Tracker tracker;
        private GaSettings config;

        public Builder(Context context) {
            super(context);
            this.config = new GaSettings();
        }

        public Builder withGaId(String gaa) {
            this.config.setGaId(gaa);
            return this;
        }

        public GaTracker build() {
            // Both checks only log an error; the tracker is built anyway, even with a missing ID
            // or a non-positive interval.
            if (TextUtils.isEmpty(this.config.getGaId())) {
                TrackingLog.error("GATracker", "gaa is NULL!");
            }

            if (this.config.getUpdateInterval() <= 0L) {
                TrackingLog.error("GATracker", "update interval is 0!");
            }
            return new GaTracker(this);
        }
    }
}
