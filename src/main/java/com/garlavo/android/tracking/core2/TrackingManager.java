/*
 * Fans media playback events out to the registered VideoTrackers, which all share one
 * MediaCollector. Most event methods first update the collector. Each then takes a single snapshot
 * of the collector's event data and gives every tracker its own mutable HashMap copy, so one
 * tracker's edits never reach another. A tracker receives only the events sent after addTracker.
 * endMedia acts only after startMedia has stored media parameters.
 */
package com.garlavo.android.tracking.core2;

import android.content.Context;

import com.garlavo.android.tracking.core.PlayerInfo;
import com.garlavo.android.tracking.core.TrackingMarker;
import com.garlavo.android.tracking.media.MediaCollector;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.media.MediaParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrackingManager implements TrackingMarker {

    private MediaCollector session;
    private MediaParams mediaParams;
    private TrackParams sessionParams;
    /**
     * Trackers are notified in the order they were added.
     */
    private ArrayList<VideoTracker> trackers = new ArrayList<VideoTracker>();

    public TrackingManager(Context context) {
        session = new MediaCollector(context);
    }

    public void addTracker(VideoTracker tracker) {
        // The tracker shares this manager's collector and reads it when it builds heartbeat and
        // percent data.
        tracker.attachSession(session);
        trackers.add(tracker);
    }

    public void startMedia(MediaParams params, PlayerInfo playback) {
        // The stored copy is kept apart from the caller's object, but trackers still receive the
        // caller's original params.
        mediaParams = new MediaParams(params);

        session.onMediaOpen(mediaParams, playback);
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            // Each tracker gets a fresh copy because trackers can add keys; onPlaybackStart, for
            // example, writes _heartbeatValue.
            tracker.onStartMedia(params, playback, new HashMap<String, Object>(sessionData));
        }
    }

    public void trackTimedEvent(int groupId, String streamType, long duration) {
        // Starts playback in the collector. Each tracker then starts its percent polling and
        // configures its heartbeat from streamType and duration.
        session.onMediaStarted(groupId, streamType, duration);
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onPlaybackStart(streamType, duration, new HashMap<String, Object>(sessionData));
        }
    }

    public void pauseMedia() {
        session.onPause();
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onPause(new HashMap<String, Object>(sessionData));
        }
    }

    public void startPlayback() {
        session.onResume();
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onResume(new HashMap<String, Object>(sessionData));
        }
    }

    public void stopPlayback() {
        session.onComplete();
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onStop(new HashMap<String, Object>(sessionData));
        }
    }

    public void trackEvent(String category, String action) {
        // The collector receives the category and action through onError, while trackers receive
        // them through onAction, which stops their heartbeat and percent polling.
        session.onError(category, action);
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onAction(category, action, new HashMap<String, Object>(sessionData));
        }
    }

    /**
     * This method and the position, seek-end, heartbeat and complete methods leave the collector
     * unchanged; they only pass a snapshot on.
     */
    public void trackPage(String pageName) {
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onPage(pageName, new HashMap<String, Object>(sessionData));
        }
    }

    public void resetSession() {
        session.onReset();
    }

    public void endMedia() {
        // Ignores a call made before startMedia or a second call in a row, because mediaParams is
        // null in both cases.
        if (mediaParams != null) {
            session.onRelease();
            Map<String, Object> sessionData = snapshotSession();
            for (VideoTracker tracker : trackers) {
                tracker.onEnd(new HashMap<String, Object>(sessionData));
            }
            // Cleared after the trackers are notified, so the next startMedia begins with no
            // stored parameters.
            mediaParams = null;
            sessionParams = null;
        }
    }

    public void trackPosition(long currentPos) {
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onPosition(currentPos, new HashMap<String, Object>(sessionData));
        }
    }

    public void onSeekEnd() {
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onSeekEnd(new HashMap<String, Object>(sessionData));
        }
    }

    public void trackHeartbeat(int seconds) {
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onProgress(seconds, new HashMap<String, Object>(sessionData));
        }
    }

    public void onComplete() {
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onComplete(new HashMap<String, Object>(sessionData));
        }
    }

    public void updateDuration(long maxSkip) {
        session.onBuffering(maxSkip);
        Map<String, Object> sessionData = snapshotSession();
        for (VideoTracker tracker : trackers) {
            tracker.onDuration(maxSkip, new HashMap<String, Object>(sessionData));
        }
    }

    private Map<String, Object> snapshotSession() {
        // With no trackers the collector is not asked for data at all, and an empty map is
        // returned.
        if (this.session == null) {
            return Collections.emptyMap();
        }
        // Wrapped as read-only; every caller copies it into a HashMap before passing it on.
        return (trackers.isEmpty()) ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(session.buildEventData());
    }

}
