/*
 * Tracks one video playback session for QosTracker. Media start sends a VIDEO START and a METADATA
 * event, then starts a timer that every second drains errors collected in an ErrorBuffer and
 * dispatches them. Playback start, stop and end events go through `dispatchIfEnabled`. That method
 * merges them with a snapshot of the QoS config, adds the session and message ids plus CDN data,
 * and hands them to the tracker as timed requests. The `stopSent` flag keeps one stop per
 * playback, and `playbackStarted` tells the error buffer whether playback has begun.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.garlavo.android.tracking.core.PlayerInfo;
import com.garlavo.android.tracking.media.MediaCollector;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.media.MediaParams;
import com.garlavo.android.tracking.core2.DispatchRequest;
import com.garlavo.android.tracking.core2.VideoTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class QosVideoTracker extends VideoTracker {

    private final Context context;
    private final QosTracker tracker;
    /**
     * Snapshot taken at construction; later changes to the tracker's config are not seen by this
     * instance.
     */
    private Map<String, Object> configParams;
    private ErrorBuffer errorBuffer;
    private Timer timer;

    /* check this flag to ensure no multiple stop would be sent */
    private boolean stopSent = false;

    /* indicates whether the playback had been started once */
    private boolean playbackStarted = false;

    QosVideoTracker(QosTracker tracker) {
        super(tracker);
        this.tracker = tracker;
        context = tracker.getContext();
        configParams = tracker.getConfig().toMap();
        errorBuffer = new ErrorBuffer();
        timer = new Timer();
    }

    @Override
    public Map<String, Object> attachSession(MediaCollector qos) {
        super.attachSession(qos);
        return configParams;
    }

    @Override
    public void onStartMedia(MediaParams params, PlayerInfo player, Map<String, Object> config) {
        super.onStartMedia(params, player, config);
        stopSent = false;

        HashMap<String, Object> goodParams = new HashMap<String, Object>(config);

        dispatchStart(goodParams);
        dispatchMetadata(goodParams);

        // A cancelled java.util.Timer cannot schedule again, so each media start replaces it; this
        // also stops any polling left from an earlier start.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                List<Map<String, Object>> pendingErrors = errorBuffer.takePending();
                if (pendingErrors != null) {
                    try {
                        for (Map<String, Object> error : pendingErrors) {
                            dispatchIfEnabled(error);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onPlaybackStart(String mediaEvent, long firstPlayPos, Map<String, Object> params) {
        super.onPlaybackStart(mediaEvent, firstPlayPos, params);
        stopSent = false;
        dispatchIfEnabled(new HashMap<String, Object>(params));
        playbackStarted = true;
    }

    @Override
    public void onStop(Map<String, Object> params) {
        super.onStop(params);

        if (!stopSent) {
            stopSent = true;
            dispatchIfEnabled(new HashMap<String, Object>(params));
        }
    }

    @Override
    public void onAction(String namespace, String action, Map<String, Object> params) {
        super.onAction(namespace, action, params);
        errorBuffer.putError(playbackStarted, namespace, action, params);
    }

    @Override
    public void onPage(String action, Map<String, Object> params) {
        super.onPage(action, params);
        errorBuffer.reportError(action, params);
    }

    /**
     * The end event is dispatched only if no stop was sent, and the polling timer is cancelled
     * either way.
     */
    @Override
    public void onEnd(Map<String, Object> params) {
        super.onEnd(params);

        if (!stopSent) {
            dispatchIfEnabled(params);
        }

        // always cancel the loop
        timer.cancel();
    }

    private void dispatchStart(HashMap<String, Object> params) {
        if (isTrackingEnabled(params)) {
            TrackParams goodParams = new TrackParams(configParams);
            goodParams.putAll(params);
            goodParams.putString("_sessionID", SessionUtils.getSessionId(context, false));

            goodParams.putString("_trackType", "VIDEO");
            goodParams.putString("_trackCategory", null);
            goodParams.putString("_trackAction", "START");
            goodParams.putString("_mediaAction", null);

            tracker.trackEvent(goodParams.toMap());
        }
    }

    private void dispatchMetadata(HashMap<String, Object> params) {
        if (isTrackingEnabled(params)) {
            TrackParams goodParams = new TrackParams(configParams);
            goodParams.putAll(params);
            goodParams.putString("_sessionID", SessionUtils.getSessionId(context, false));

            goodParams.putString("_trackType", "VIDEO");
            goodParams.putString("_trackCategory", "METADATA");
            goodParams.putString("_trackAction", null);
            goodParams.putString("_mediaAction", null);

            tracker.trackEvent(goodParams.toMap());
        }
    }
    /**
     * Each timed request carries the current `dispatchedCount` as `_msgID` and the session's CDN
     * data as `resultParams`, which QosTracker merges into the result when it completes.
     */
    @Override
    protected void dispatchIfEnabled(Map<String, Object> params) {
        if (isTrackingEnabled(params)) {
            Map<String, Object> goodParams = mergeParams(params);
            goodParams.put("_sessionID", SessionUtils.getSessionId(context, false));
            goodParams.put("_msgID", String.valueOf(tracker.dispatchedCount));

            DispatchRequest request = tracker.createTimedEvent(goodParams);
            request.resultParams = session.buildCdnData();

            tracker.dispatchEvent(request);
        }
    }

    /**
     * Event parameters override config values with the same key.
     */
    private Map<String, Object> mergeParams(Map<String, ?> params) {
        ArrayMap<String, Object> goodParams = new ArrayMap<String, Object>();
        goodParams.putAll(configParams);
        goodParams.putAll(params);
        return goodParams;
    }
}
