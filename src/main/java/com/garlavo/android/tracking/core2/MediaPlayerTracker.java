/*
 * Bridges a Player to a TrackingManager: bind creates a PlaybackListener whose callbacks turn
 * player events into tracking calls, and a PlaybackSnapshot hands live position, bitrate, window
 * mode and codec data to startMedia. The listener's tracking flag gates the callbacks: onStart
 * sets it, onMute clears it after endMedia, and the other callbacks do nothing before onStart.
 * setListener ends any active session and drops the media params, so a later bind has none to send
 * the stream URL to.
 */
package com.garlavo.android.tracking.core2;

import android.os.Bundle;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.core.PlayerInfo;
import com.garlavo.android.tracking.params.media.MediaParams;
import com.garlavo.android.tracking.params.media.VideoParams;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.Player;
import com.garlavo.media.control.PlayerBinder;
import com.garlavo.media.control.PlayerError;
import com.garlavo.media.core.DataType.IdBitrate;

import java.util.List;
import java.util.Map;

/**
 * Forwards player events to the tracking manager.
 */
public class MediaPlayerTracker implements PlayerBinder {

    /**
     * Given at construction, receives the stream URL on bind and is passed to startMedia; cleared
     * by setListener.
     */
    private MediaParams dispatcher;
    private PlaybackListener listener;
    private VideoParams snapshot;

    public MediaPlayerTracker(MediaParams dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public BinderListener bind(Player player) {
        // A second bind replaces the stored listener without releasing the first; only setListener
        // releases one.
        listener = new PlaybackListener(player);
        return listener;
    }

    @Override
    public void setListener(BinderListener listener) {
        // The argument is not used; the call only tears down, with release ending an active
        // session before all references are cleared.
        if (this.listener != null) {
            this.listener.release();
        }
        this.dispatcher = null;
        this.listener = null;
        this.snapshot = null;
    }

    /**
     * PlayerInfo read by the tracking manager; most getters query the player each time, so values
     * are current, not captured at start.
     */
    private class PlaybackSnapshot implements PlayerInfo {

        private Player player;
        /**
         * Configured bandwidth read once at construction and used as the fallback bitrate.
         */
        private int bitrateKbps;
        /**
         * Starts true when a configured bandwidth above 0 exists, is then replaced on each
         * onBitrate call, and is reported by getSwitchMethod as "1" or "0".
         */
        private boolean fullScreenFlag;

        PlaybackSnapshot(Player player) {
            this.player = player;
            this.bitrateKbps = getConfiguredBandwidth(player);
            this.fullScreenFlag = this.bitrateKbps > 0;
        }

        @Override
        public long getPlayPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public String getWindowMode() {
            return player.isFullScreen() ? "fullscreen" : "normal";
        }

        @Override
        public String getSwitchMethod() {
            return fullScreenFlag ? "1" : "0";
        }

        @Override
        public int getBitrate() {
            // For example, a current bitrate of 2,500,000 gives 2500; with no current bitrate the
            // configured value is returned unchanged.
            return getCurrentBitrateKbps(player, bitrateKbps);
        }

        @Override
        public int getDroppedFrames() {
            return player.getDropFrameCount();
        }

        @Override
        public int getBandwidth() {
            return player.getBandwidth();
        }

        @Override
        public String getCdnInfo() {
            return player.getMultiCDNBytesString();
        }

        @Override
        public Map<String, String> getPlayerDetails() {
            return player.getCodecInformation();
        }

        void setBitrate(IdBitrate bitrate) {
            // A null bitrate or one of 0 or less sets the flag to false.
            fullScreenFlag = bitrate != null && bitrate.bitrate > 0;
        }

        // configured kbps
        private int getConfiguredBandwidth(Player player) {
            if (player != null) {
                MediaConfigurator config = player.getConfigurator();
                if (config != null) {
                    return config.getBandwidth();
                }
            }
            // A missing player or configurator gives 0, so the snapshot starts with no fallback
            // bitrate and the flag false.
            return 0;
        }

        // current kbps
        private int getCurrentBitrateKbps(Player player, int configuredBitrateKbps) {
            final IdBitrate current = player.getCurrentBitrate();
            // Integer division truncates: 2,500,999 becomes 2500.
            return current != null ? current.bitrate / 1000 : configuredBitrateKbps;
        }
    }

    private class PlaybackListener extends EmptyBinderListener {

        /**
         * True between onStart and onMute; paused is set by onReset and consumed by the next
         * onSeekTo.
         */
        private boolean tracking;
        private boolean paused;
        private TrackingManager trackingEvent;
        private PlaybackSnapshot snapshotCache;

        PlaybackListener(Player player) {
            super(player);

            tracking = false;
            paused = false;
            // The cast throws ClassCastException if the builder is not a TrackingManager.
            trackingEvent = (TrackingManager) GarlaVoTracker.getInstance().createEventBuilder();
            snapshotCache = new PlaybackSnapshot(player);

            if (dispatcher != null) {
                // The player's media request must be non-null here whenever media params are
                // present.
                dispatcher.setStreamUrl(player.getMediaRequest().getUrl());
            }
        }

        void release() {
            // Goes through onMute so that an active session is ended with endMedia before the
            // manager is dropped.
            onMute(false);

            trackingEvent = null;
            snapshotCache = null;
        }

        @Override
        public void onStart() {
            // Calling onStart again while tracking starts the media again and resets both flags.
            trackingEvent.startMedia(dispatcher, snapshotCache);
            tracking = true;
            paused = false;
        }

        @Override
        public void onPosition(long position) {
            if (tracking) {
                // The cast to int wraps for positions above Integer.MAX_VALUE; the second argument
                // is "0" for live streams and "1" otherwise.
                trackingEvent.trackTimedEvent((int) position, player.isLive() ? "0" : "1",
                        player.getDuration());
            }
        }

        @Override
        public void onLive(boolean live) {
            if (tracking) {
                // Maps to pauseMedia whatever the boolean value is.
                trackingEvent.pauseMedia();
            }
        }

        @Override
        public void onSeeking(boolean value) {
            if (tracking) {
                trackingEvent.startPlayback();
            }
        }

        @Override
        public void onStop() {
            if (tracking) {
                trackingEvent.stopPlayback();
            }
        }

        @Override
        public void onBuffering(boolean value) {
            // Reports only when buffering begins; the error's extra and message are both null when
            // the player has no last error.
            if (tracking && value) {
                final PlayerError error = player.getLastError();
                trackingEvent.trackEvent(
                        error != null ? String.valueOf(error.extra) : null,
                        error != null ? error.message : null
                );
            }
        }

        @Override
        public void onMessage(String message) {
            if (tracking) {
                trackingEvent.trackPage(message);
            }
        }

        @Override
        public void onPaused(boolean b) {
            if (tracking) {
                // Resets the session and clears the paused flag set by onReset, ignoring the
                // argument.
                trackingEvent.resetSession();
                paused = false;
            }
        }

        @Override
        public void onMute(boolean b) {
            if (tracking) {
                trackingEvent.endMedia();
                tracking = false;
                paused = false;
            }
        }

        @Override
        public void onReset() {
            if (tracking) {
                // Marks paused so that the next onSeekTo, and only that one, passes its position
                // to updateDuration.
                paused = true;
                trackingEvent.onComplete();
            }
        }

        @Override
        public void onSeekTo(long positionMillis) {
            if (tracking && paused) {
                paused = false;
                trackingEvent.updateDuration(positionMillis);
            }
        }

        @Override
        public void onBufferedPosition(long positionMillis) {
            if (tracking) {
                trackingEvent.trackPosition(positionMillis);
            }
        }

        @Override
        public void onEnd() {
            if (tracking) {
                trackingEvent.onSeekEnd();
            }
        }

        @Override
        public void onBandwidth(int bandwidthKbps) {
            if (tracking) {
                // The argument is matched against IdBitrate ids; for example, id 3 with bitrate
                // 1,200,000 sends a heartbeat of 1200, and with no matching id nothing is sent.
                List<IdBitrate> bitrates = player.getBitrates();
                if (bitrates != null) {
                    for (IdBitrate ib : bitrates) {
                        if (ib.id == bandwidthKbps) {
                            trackingEvent.trackHeartbeat(ib.bitrate / 1000);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onBitrate(IdBitrate bitrate) {
            // The null check covers the snapshot cleared by release.
            if (tracking && snapshotCache != null) {
                snapshotCache.setBitrate(bitrate);
            }
        }

        @Override
        public void onExtra(Bundle extras) {

        }
    }
}
