/*
 * Sends QoS events for app, page and video activity to a configured server. Every event is merged
 * with config values, the tracker's data store and common session parameters in `buildParams`,
 * then passed to `trackEvent`. Results come back through `onComplete` and are posted by
 * HttpSender. App foreground and background events reset the session flag, start or pause a
 * heartbeat timer, and pause or resume every tracked page via PageStack. Page START and STOP
 * events push and pop that stack, and a STOP reports the view duration. Video playback is handled
 * by QosVideoTracker instances created per session.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.android.tracking.params.event.PageParams;
import com.garlavo.android.tracking.core2.BaseTracker;
import com.garlavo.android.tracking.core2.DispatchRequest;
import com.garlavo.android.tracking.core2.ScriptDispatcher;
import com.garlavo.android.tracking.core2.TrackingLog;
import com.garlavo.android.tracking.core2.VideoTracker;

import java.util.Map;

/**
 * Tracker that sends QoS events to the configured QoS server.
 */
public class QosTracker extends BaseTracker implements QosTimer.TimerListener {

    private final QosConfig config;
    private final QosTimer timer;
    private final PageStack pages;

    /**
     * Counts async requests completed for the current video tracker; QosVideoTracker sends it as
     * `_msgID`, and `createTracker` resets it to zero.
     */
    int dispatchedCount;

    private QosTracker(Builder builder) {
        super(builder.context);
        this.config = builder.config;
        // Any stored session id is cleared when the tracker is built, so the first event starts a
        // new session.
        SessionUtils.clearSessionId(context);
        timer = new QosTimer(this, config.getUpdateInterval());
        pages = new PageStack();
    }

    @Override
    public void onPlayerEvent(ScriptDispatcher dispatcher) {
        super.onPlayerEvent(dispatcher);

        // track the app version
        String currVersion = SessionUtils.checkAppVersion(context);
        // An APP event carrying the version is sent only when `checkAppVersion` returns a
        // non-empty string.
        if (!TextUtils.isEmpty(currVersion)) {
            onTrack(new EventParams("APP", null, currVersion));
        }
    }

    @Override
    public void onComplete(DispatchRequest request, Map<String, String> params) {
        // Nothing is posted unless MediaLogger.send accepts the result; accepted results get the
        // request's CDN data merged on top before sending.
        if (SessionUtils.MediaLogger.send(params, request.params)) {
            if (request.resultParams != null) {
                params.putAll(request.resultParams); // add any CDN info
            }
            if (request.isAsync()) {
                dispatchedCount++;
            }
            HttpSender.send(config.getServerUrl(), params);
        }
    }

    @Override
    public void onAppForeground() {
        SessionUtils.markSessionReset(context, false);
        handlePageEvents(pages, "START");
        timer.start();
    }

    @Override
    public void onAppBackground() {
        // The timer is paused before the APP STOP event so no heartbeat follows it; page STOP
        // events are sent after the APP STOP.
        SessionUtils.markSessionReset(context, true);
        timer.pause();
        onTrack(new EventParams("APP", null, "STOP"));
        handlePageEvents(pages, "STOP");
    }

    @Override
    public void onTick(int elapsed) {
        onTrack(new EventParams("APP", null, "HEARTBEAT"));
    }

    @Override
    public void onTrack(TrackParams trackParams) {
        if (trackParams != null) {
            // Events flagged `ignorePage` bypass `trackPage`, so the synthetic page events from
            // `handlePageEvents` never push or pop PageStack.
            if (trackParams.get("ignorePage") == null && trackParams.matches("_trackType", "PAGE")) {
                trackPage(trackParams);
            } else {
                trackParams(trackParams);
            }
        }
    }

    @Override
    public String getName() {
        return "nl.lib.tracker.qos";
    }

    @Override
    public String getVersion() {
        return "js/qos.js";
    }

    @Override
    public VideoTracker createTracker() {
        dispatchedCount = 0;
        return new QosVideoTracker(this);
    }

    QosConfig getConfig() {
        return config;
    }

    /**
     * Later sources override earlier ones: config values, then the data store, then the event's
     * own parameters, with common session parameters added last.
     */
    private TrackParams buildParams(TrackParams params) {
        TrackParams goodParams = new TrackParams();
        goodParams.putAll(config.toMap());
        goodParams.putAll(GarlaVoTracker.getInstance().getDataStore());
        goodParams.putAll(params);

        SessionUtils.addCommonParams(context, goodParams);

        return goodParams;
    }

    private void trackParams(TrackParams trackParams) {
        TrackParams goodParams = buildParams(trackParams);
        trackEvent(goodParams.toMap());
    }

    /**
     * A page event without a String `pageName` is dropped silently.
     */
    private void trackPage(TrackParams trackParams) {
        Object name = trackParams.get("pageName");
        if (name == null || !(name instanceof String)) {
            return;
        }

        String pageName = (String)name;

        if (trackParams.matches("_trackAction", "START")) {
            pages.add(new PageStack.PageEntry(pageName, trackParams.getString("_trackCategory")));
            trackParams(trackParams);

        } else if (trackParams.matches("_trackAction", "STOP")) {
            PageStack.PageEntry page = pages.remove(pageName);
            // A page already stopped by `onAppBackground` has reported its duration, so its later
            // STOP only removes it from the stack without sending a second event.
            if (page != null && !page.isStopped()) {
                trackParams.putLong("_pageViewDuration", page.getDuration());
                trackParams(trackParams);
            }

        } else {
            trackParams(trackParams);
        }
    }

    /**
     * START resumes every stopped page in opening order. STOP pauses pages that are still running,
     * walking from the newest page down, and reports each one's duration so far; the entries stay
     * on the stack.
     */
    private void handlePageEvents(PageStack pages, String trackAction) {
        if ("START".equals(trackAction)) {
            for (int i = 0; i < pages.size(); i++) {
                PageStack.PageEntry page = pages.get(i);
                if (page.isStopped()) {
                    page.setStopped(false);
                    PageParams params = new PageParams(page.category, "START");
                    params.setPageName(page.name);
                    params.putBoolean("ignorePage", true);
                    onTrack(params);
                }
            }

        } else if ("STOP".equals(trackAction)) {
            for (int i = pages.size() - 1; i >= 0; i--) {
                PageStack.PageEntry page = pages.get(i);
                if (!page.isStopped()) {
                    page.setStopped(true);
                    PageParams params = new PageParams(page.category, "STOP");
                    params.setPageName(page.name);
                    params.putLong("_pageViewDuration", page.getDuration());
                    params.putBoolean("ignorePage", true);

                    onTrack(params);
                }
            }
        }
    }

    public static class Builder extends BaseTracker.AppContextHolder {

        private QosConfig config = new QosConfig();

        public Builder(Context context) {
            super(context);
        }

        public Builder updateInterval(long updateInterval) {
            config.setUpdateInterval(updateInterval);
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            config.setServerUrl(serverUrl);
            return this;
        }

        public Builder siteId(String siteId) {
            config.setSiteId(siteId);
            return this;
        }

        public Builder productId(String productId) {
            config.setProductId(productId);
            return this;
        }

        /**
         * Missing server URL or non-positive interval are only logged; the tracker is still built.
         */
        public QosTracker build() {
            if (TextUtils.isEmpty(config.getServerUrl())) {
                TrackingLog.error("QoS", "qos server is NULL!");
            }
            if (config.getUpdateInterval() <= 0) {
                TrackingLog.error("QoS", "qos track interval is 0!");
            }
            return new QosTracker(this);
        }
    }

}
