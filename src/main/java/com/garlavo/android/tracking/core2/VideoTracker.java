/*
 * Base tracker that turns playback callbacks from TrackingManager into percent-milestone and
 * heartbeat events and forwards them to its host BaseTracker. Two timing sources drive it. A
 * Handler bound to the creating thread's looper checks progress every 500 ms while a non-zero
 * stream type is playing. A MediaTimer calls onTick at the configured heartbeat interval. Both
 * build their event data from the attached MediaCollector, so attachSession has to come before
 * playback starts.
 */
package com.garlavo.android.tracking.core2;

import android.os.Handler;
import android.os.Message;

import com.garlavo.android.tracking.core.PlayerInfo;
import com.garlavo.android.tracking.media.MediaCollector;
import com.garlavo.android.tracking.media.MediaTimer;
import com.garlavo.android.tracking.media.ProgressTracker;
import com.garlavo.android.tracking.params.media.MediaParams;

import java.util.HashMap;
import java.util.Map;

public class VideoTracker implements MediaTimer.TickListener {

    protected final String trackerName;
    protected BaseTracker host;
    protected Map<String, String> settings;
    protected MediaCollector session;
    protected PlayerInfo playback;
    private MediaTimer heartbeat;
    private ProgressTracker milestones;
    private long duration;
    private String streamType;
    /**
     * Message 1 schedules itself again every 500 ms, which makes a polling loop. Only
     * removeMessages(1) ends it, in onStop, onAction, onEnd, and in onPlaybackStart before it
     * restarts the loop.
     */
    private final Handler heartbeatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg.what == 1) {
                reportPercent();
                heartbeatHandler.sendEmptyMessageDelayed(1, 500);
                success = true;
            }
            return success;
        }
    });

    public VideoTracker(BaseTracker host) {
        this.host = host;
        trackerName = getClass().getSimpleName();
        // Settings are read once, so the milestone and over-seek settings are fixed at
        // construction.
        this.settings = host.getDispatcherInfo();
        this.heartbeat = new MediaTimer(this, trackerName);
        // Built from the VOD_MILESTONES setting and the OVER_SEEK_MILESTONE flag.
        this.milestones = new ProgressTracker(settings.get("VOD_MILESTONES"), isOverSeekEnabled());
    }

    protected void dispatchIfEnabled(Map<String, Object> data) {
        if (isTrackingEnabled(data)) {
            host.trackMedia(data);
        }
    }

    private boolean isOverSeekEnabled() {
        // Any value other than "true" (in any letter case), including a missing setting, gives
        // false.
        return Boolean.parseBoolean(settings.get("OVER_SEEK_MILESTONE"));
    }

    public Map<String, Object> attachSession(MediaCollector session) {
        this.session = session;
        // Always returns null; the session is only stored.
        return null;
    }

    protected boolean isTrackingEnabled(Map<String, Object> data) {
        // Events are dropped when the host is missing or inactive, or when the data is null or
        // empty.
        return host != null && host.isActive() && data != null && !data.isEmpty();
    }

    public void onStartMedia(MediaParams params, PlayerInfo playback, Map<String, Object> data) {
        this.playback = playback;
        // Milestones start over for each new media item.
        milestones.reset();
    }

    public void onPlaybackStart(String streamType, long duration, Map<String, Object> data) {
        this.streamType = streamType;
        this.duration = duration;
        // A zero stream type skips percent polling and uses LIVE_DURATION for the heartbeat, while
        // any other value polls and uses VOD_DURATION. Removing pending messages first stops a
        // repeated start from running two polling loops.
        if (!TrackingUtils.ParamChecker.isZero(this.streamType)) {
            this.heartbeatHandler.removeMessages(1);
            this.heartbeatHandler.sendEmptyMessage(1);
        }
        int delayMilliseconds = heartbeat.configure(
                TrackingUtils.ParamChecker.isZero(streamType) ? settings.get("LIVE_DURATION") : settings.get("VOD_DURATION"),
                settings.get("TIME_INTERVAL"));
        if (data != null) {
            // The configured delay is written into the map passed in, which TrackingManager has
            // already copied for this tracker alone.
            data.put("_heartbeatValue", String.valueOf(delayMilliseconds));
        }
    }

    public void onPause(Map<String, Object> data) {
        heartbeat.pause();
    }

    public void onResume(Map<String, Object> data) {
        // Resuming reschedules only the heartbeat. The percent poll is not stopped by onPause, so
        // it keeps running through the pause.
        heartbeat.scheduleNext();
    }

    public void onStop(Map<String, Object> data) {
        this.heartbeatHandler.removeMessages(1);
        heartbeat.stop();
    }

    public void onAction(String category, String action, Map<String, Object> data) {
        this.heartbeatHandler.removeMessages(1);
        heartbeat.stop();
    }

    public void onPage(String pageName, Map<String, Object> data) {
    }

    public void onEnd(Map<String, Object> data) {
        this.heartbeatHandler.removeMessages(1);
        heartbeat.stop();
    }

    public void onPosition(long currentPos, Map<String, Object> data) {
        // Only stores the position; milestone checks happen on the 500 ms poll.
        milestones.setCurrentBytes(currentPos);
    }

    public void onSeekEnd(Map<String, Object> data) {
        // Recomputes the current percent after a seek, using the duration saved by
        // onPlaybackStart.
        milestones.updatePercent(duration);
    }

    public void onProgress(int seconds, Map<String, Object> data) {
    }

    public void onComplete(Map<String, Object> data) {
    }

    public void onDuration(long maxSkip, Map<String, Object> data) {
    }

    public void onMilestone(int percent, Map<String, Object> milestoneData) {
        dispatchIfEnabled(milestoneData);
    }

    public void onTrackEvent(Map<String, Object> data) {
        dispatchIfEnabled(data);
    }

    private void reportPercent() {
        // Polling does nothing for a zero stream type or before a session is attached.
        if (TrackingUtils.ParamChecker.isZero(streamType) || session == null) {
            return;
        }
        int percent = milestones.checkThreshold(playback.getPlayPosition(), duration);
        // checkThreshold returns -1 when no new milestone has been reached, and then nothing is
        // sent.
        if (percent != -1) {
            HashMap<String, Object> metrics = session.buildEventData();
            metrics.put("_mediaAction", "PCT");
            metrics.put("_pctValue", percent);
            TrackingLog.debug(trackerName, "trackVideoPCT:" + percent);
            onMilestone(percent, metrics);
        }
    }

    @Override
    public void onTick(int interval) {
        // Heartbeats are sent only while the collector reports active playback, so ticks that
        // arrive during a pause produce nothing.
        if (session != null && session.isPlaybackActive()) {
            HashMap<String, Object> metrics = session.buildEventData();
            metrics.put("_mediaAction", "HEARTBEAT");
            metrics.put("_heartbeatValue", String.valueOf(interval));
            TrackingLog.debug(trackerName, "trackVideoHB");

            onTrackEvent(metrics);
        }
    }
}
