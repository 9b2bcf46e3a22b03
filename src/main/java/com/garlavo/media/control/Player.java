/*
 * Playback contract made of read-only queries about the current media, setters that take one
 * callback of each kind, and the callback interfaces themselves. PlayerListener gathers
 * state-change notifications, and ForwardingPlayerListener relays each of them to one replaceable
 * target. PlayerWrapper implements this interface: it fans prepared, completion and error
 * callbacks out to several listeners, and its single-listener setters throw.
 */
package com.garlavo.media.control;

import com.garlavo.media.control.assist.AdStitching;
import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

public interface Player {

    /**
     * Shared constant built from -1, 0 and null; every user holds this same instance.
     */
    DataType.IdBitrate NONE = new DataType.IdBitrate(-1, 0, null);

    MediaSource getMediaRequest();

    long getCurrentPosition();

    int getDuration();

    boolean isFullScreen();

    int getDropFrameCount();

    String getMultiCDNBytesString();

    PlayerError getLastError();

    boolean isLive();

    void releaseMedia();

    Map<String, String> getCodecInformation();

    List<DataType.IdBitrate> getBitrates();

    DataType.IdBitrate getCurrentBitrate();

    int getBandwidth();

    MediaConfigurator getConfigurator();

    /**
     * PlayerWrapper throws UnsupportedOperationException from this setter and from every other
     * setOn method, so code that uses a wrapper calls its add and remove methods instead.
     */
    void setOnPreparedListener(PreparedListener listener);

    void setOnCuePointEventListener(CuePointListener listener);

    void setOnID3DataStreamUpdateListener(Id3DataListener listener);

    void setOnCodecInformationReadyListener(CodecInformationListener listener);

    void setOnCompletionListener(CompletionListener listener);

    void setOnErrorListener(ErrorListener listener);

    void setOnRequestRestartListener(RestartListener listener);

    void setOnFullScreenChangedListener(FullScreenListener listener);

    void setOnAdStitcherUpdateListener(AdStitcherUpdateListener listener);

    /**
     * PlayerWrapper calls every added PreparedListener in the order they were added, and ignores
     * duplicates.
     */
    interface PreparedListener {
        void onPrepared2();
    }

    interface Id3DataListener {
        /**
         * PlayerWrapper's dispatcher hands the same array to each registered listener in turn, so
         * a listener that changes it affects the listeners called after it.
         */
        void onId3Data(long frameTimeUs, long trackSegmentIndex, byte[] id3Data, int id3length);
    }

    interface CuePointListener {
        void onCuePointStart();

        void onCuePointEnd();
    }

    interface CodecInformationListener {
        void onCodecInformationReady2(Map<String, String> information);
    }

    interface CompletionListener {
        void onCompleted();
    }

    /**
     * info is plain text; structured PlayerError objects come from getLastError instead.
     */
    interface ErrorListener {
        void onError2(CharSequence info);
    }

    interface RestartListener {
        /**
         * PlayerWrapper asks each registered listener and returns true if any of them answered
         * true; with none registered the answer is false. The boxed Long lets a caller pass null.
         */
        boolean shouldRestart(Long seekTo);
    }

    interface FullScreenListener {
        void onFullScreenChanged2(boolean fullScreen);
    }

    /**
     * PlayerWrapper has no dispatch for this interface, nor for CuePointListener or
     * FullScreenListener, and its setters for them throw.
     */
    interface AdStitcherUpdateListener {
        void onAdStitcherUpdate(AdStitching adStitching);

        void onAdStitcherRelease();
    }

    /**
     * ForwardingPlayerListener and PlayerWrapper's dispatcher both relay every method here one to
     * one, so a method added here must also be added to both.
     */
    interface PlayerListener {

        void onBandwidthChanged(int bandwidthInBps);

        void onVideoSizeChanged(int width, int height);

        void onPositionChanged(long positionInMs);

        void onStateChanged(MediaConnection state, boolean fromUser);

        void onBitrateSelected(DataType.IdBitrate bitrate);

        void onLanguageSelected(DataType.IdLanguage language);

        @Deprecated
        void onSeekRangeChanged(DataType.SeekRange seekRange);

        void onSourceChanged(MediaLoader source);

        void onMediaRequestChanged(MediaSource request);

        void onMediaRequestRemoved(MediaSource request);

        void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails);

        void onBitratesChanged(List<DataType.IdBitrate> bitrates, int currentIndex);

        void onLiveChanged(boolean live);

        @Deprecated
        void onLegacyBandwidthChanged(int bandwidthInBps);

        void onDurationChanged(long durationInMs);

        void onStarted();

        void onAudioLanguagesChanged(List<DataType.IdLanguage> languages, int currentIndex);

        void onPausedChanged(boolean paused);

        void onCaptionChanged(int captionType);

        void onStopped();

        void onFullScreenStateChanged(boolean fullScreen);

        void onDroppedFramesChanged(int droppedFrameCount);

        void onMuteChanged(boolean muted);

        void onSeekingChanged(boolean seeking);

        void onLanguageDeselected(DataType.IdLanguage language);

        void onSubtitleLanguagesChanged(List<DataType.IdLanguage> languages, int currentIndex);

        void onAdStitchingChanged(boolean adStitching);
    }

    interface PositionListener {
        void onPosition(long positionInMs);
    }

    /**
     * Relays each callback to at most one target and drops events while none is set. The target
     * can be swapped at any time, with no locking around the swap, and the next event goes to the
     * new target.
     */
    class ForwardingPlayerListener implements PlayerListener {

        private PlayerListener listener;

        /**
         * Passing null detaches the current target.
         */
        public void setListener(PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBandwidthChanged(int bandwidthInBps) {
            if (listener != null) listener.onBandwidthChanged(bandwidthInBps);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (listener != null) listener.onVideoSizeChanged(width, height);
        }

        @Override
        public void onPositionChanged(long positionInMs) {
            if (listener != null) listener.onPositionChanged(positionInMs);
        }

        @Override
        public void onStateChanged(MediaConnection state, boolean fromUser) {
            if (listener != null) listener.onStateChanged(state, fromUser);
        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            if (listener != null) listener.onBitrateSelected(bitrate);
        }

        @Override
        public void onLanguageSelected(DataType.IdLanguage language) {
            if (listener != null) listener.onLanguageSelected(language);
        }

        /**
         * Deprecated callbacks are forwarded like all the others.
         */
        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            if (listener != null) listener.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onSourceChanged(MediaLoader source) {
            if (listener != null) listener.onSourceChanged(source);
        }

        @Override
        public void onMediaRequestChanged(MediaSource request) {
            if (listener != null) listener.onMediaRequestChanged(request);
        }

        @Override
        public void onMediaRequestRemoved(MediaSource request) {
            if (listener != null) listener.onMediaRequestRemoved(request);
        }

        @Override
        public void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails) {
            if (listener != null) listener.onThumbnailsChanged(thumbnails);
        }

        @Override
        public void onBitratesChanged(List<DataType.IdBitrate> bitrates, int currentIndex) {
            if (listener != null) listener.onBitratesChanged(bitrates, currentIndex);
        }

        @Override
        public void onLiveChanged(boolean live) {
            if (listener != null) listener.onLiveChanged(live);
        }

        @Override
        public void onLegacyBandwidthChanged(int bandwidthInBps) {
            if (listener != null) listener.onLegacyBandwidthChanged(bandwidthInBps);
        }

        @Override
        public void onDurationChanged(long durationInMs) {
            if (listener != null) listener.onDurationChanged(durationInMs);
        }

        @Override
        public void onStarted() {
            if (listener != null) listener.onStarted();
        }

        @Override
        public void onAudioLanguagesChanged(List<DataType.IdLanguage> languages, int currentIndex) {
            if (listener != null) listener.onAudioLanguagesChanged(languages, currentIndex);
        }

        @Override
        public void onPausedChanged(boolean paused) {
            if (listener != null) listener.onPausedChanged(paused);
        }

        @Override
        public void onCaptionChanged(int captionType) {
            if (listener != null) listener.onCaptionChanged(captionType);
        }

        @Override
        public void onStopped() {
            if (listener != null) listener.onStopped();
        }

        @Override
        public void onFullScreenStateChanged(boolean fullScreen) {
            if (listener != null) listener.onFullScreenStateChanged(fullScreen);
        }

        @Override
        public void onDroppedFramesChanged(int droppedFrameCount) {
            if (listener != null) listener.onDroppedFramesChanged(droppedFrameCount);
        }

        @Override
        public void onMuteChanged(boolean muted) {
            if (listener != null) listener.onMuteChanged(muted);
        }

        @Override
        public void onSeekingChanged(boolean seeking) {
            if (listener != null) listener.onSeekingChanged(seeking);
        }

        @Override
        public void onLanguageDeselected(DataType.IdLanguage language) {
            if (listener != null) listener.onLanguageDeselected(language);
        }

        @Override
        public void onSubtitleLanguagesChanged(List<DataType.IdLanguage> languages, int currentIndex) {
            if (listener != null) listener.onSubtitleLanguagesChanged(languages, currentIndex);
        }

        @Override
        public void onAdStitchingChanged(boolean adStitching) {
            if (listener != null) listener.onAdStitchingChanged(adStitching);
        }
    }
}
