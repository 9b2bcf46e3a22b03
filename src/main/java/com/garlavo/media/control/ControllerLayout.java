package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.control.assist.AdStitching;
import com.garlavo.media.control.assist.WatchedTimeTracker;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.IdThumbnail;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A FrameLayout whose Player methods forward to the bound VideoView. With no view bound, setters
 * do nothing and are not stored, so their values must be set again after binding. Getters then
 * return 0, false or null (1.0 for speed). The layout also keeps a controller state and exposes
 * protected hooks for subclasses.
 */
public class ControllerLayout extends FrameLayout implements Player {

    /**
     * The id of controller state is idle.
     */
    public static final int CONTROLLER_STATE_IDLE = 1;

    /**
     * The id of controller state is loading.
     */
    public static final int CONTROLLER_STATE_LOADING = 2;

    /**
     * The id of controller state is error.
     */
    public static final int CONTROLLER_STATE_ERROR = 4;

    /**
     * The id of controller state is playback.
     */
    public static final int CONTROLLER_STATE_PLAYBACK = 8;

    protected VideoView mVideoView;
    protected AdStitching mAdStitching;

    /**
     * One instance is shared across binds; it is installed by bindListener and relays to the
     * listeners set on this layout.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    /**
     * Started on prepare and completed on completion by MediaEventsListener.
     */
    private final WatchedTimeTracker mWatchedTimeHelper = new WatchedTimeTracker();
    /**
     * Every override calls super first and then the layout hook, if there is one. Overrides with
     * no further call only keep that super call.
     */
    private final ForwardingPlayerListener mCallback = new ForwardingPlayerListener() {
        @Override
        public void onBandwidthChanged(int bandwidth) {
            super.onBandwidthChanged(bandwidth);
        }

        @Override
        public void onMediaRequestChanged(MediaSource newRequest) {
            super.onMediaRequestChanged(newRequest);
            onOpen(newRequest);
        }

        @Override
        public void onMediaRequestRemoved(MediaSource oldRequest) {
            super.onMediaRequestRemoved(oldRequest);
            onPreparing(oldRequest);
        }

        @Override
        public void onLiveChanged(boolean live) {
            super.onLiveChanged(live);
            onResume();
            mWatchedTimeHelper.resume();
        }

        @Override
        public void onPausedChanged(boolean playing) {
            super.onPausedChanged(playing);
            onPause();
            mWatchedTimeHelper.pause();
        }

        @Override
        public void onPositionChanged(long newPosition) {
            super.onPositionChanged(newPosition);
            onSeek(newPosition);
        }

        @Override
        public void onStarted() {
            super.onStarted();
            onSeekLive();
        }
        
        @Override
        public void onStopped() {
            super.onStopped();
            ControllerLayout.this.onSeekCompleted();
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(SeekRange newSeekPosition) {
            super.onSeekRangeChanged(newSeekPosition);
        }

        @Override
        public void onBitratesChanged(List<IdBitrate> bitrates, int current) {
            super.onBitratesChanged(bitrates, current);
            onBitrateLoaded(bitrates, current);
        }

        @Override
        @Deprecated
        public void onLegacyBandwidthChanged(int newBitrate) {
            super.onLegacyBandwidthChanged(newBitrate);
        }

        @Override
        public void onBitrateSelected(IdBitrate newBitrate) {
            super.onBitrateSelected(newBitrate);
            onBitrateSwitched(newBitrate);
        }

        @Override
        public void onAudioLanguagesChanged(List<IdLanguage> subtitles, int current) {
            super.onAudioLanguagesChanged(subtitles, current);
            onAudioStreamLoaded(subtitles, current);
        }

        @Override
        public void onLanguageSelected(IdLanguage newSubtitle) {
            super.onLanguageSelected(newSubtitle);
            onAudioStreamSwitched(newSubtitle);
        }

        @Override
        public void onSubtitleLanguagesChanged(List<IdLanguage> audioStreams, int current) {
            super.onSubtitleLanguagesChanged(audioStreams, current);
            onSubtitleLoaded(audioStreams, current);
        }

        @Override
        public void onLanguageDeselected(IdLanguage newAudioStream) {
            super.onLanguageDeselected(newAudioStream);
            onSubtitleSwitched(newAudioStream);
        }

        @Override
        public void onThumbnailsChanged(List<IdThumbnail> newThumbnailBase) {
            super.onThumbnailsChanged(newThumbnailBase);
            onThumbnailLoaded(newThumbnailBase);
        }

        @Override
        public void onDroppedFramesChanged(int elements) {
            super.onDroppedFramesChanged(elements);
            onClosedCaptionDetected(elements);
        }

        @Override
        public void onCaptionChanged(int newIndex) {
            super.onCaptionChanged(newIndex);
            onClosedCaptionSwitched(newIndex);
        }

        @Override
        public void onFullScreenStateChanged(boolean debugMode) {
            super.onFullScreenStateChanged(debugMode);
            ControllerLayout.this.onDebugModeChanged(debugMode);
        }

        @Override
        public void onAdStitchingChanged(boolean state) {
            super.onAdStitchingChanged(state);
            ControllerLayout.this.onBufferStateChanged(state);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onStateChanged(MediaConnection connection, boolean enabled) {
            super.onStateChanged(connection, enabled);
            onConnectionChanged(connection, enabled);
        }

        @Override
        public void onSourceChanged(MediaLoader mediaLoader) {
            super.onSourceChanged(mediaLoader);
            onAdvertisementStop();
        }

        @Override
        public void onMuteChanged(boolean mute) {
            if (!mute) {
                mWatchedTimeHelper.pause();
            }
            super.onMuteChanged(mute);
            onReset(mute);
        }

        @Override
        public void onSeekingChanged(boolean enabled) {
            super.onSeekingChanged(enabled);
            onRelease(enabled);
        }
    };
    private final VideoView.FullScreenSystemUiCallback mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallback() {
        @Override
        public void onEnterFullScreen() {
            onFullScreenSystemUiEnabled();
        }

        @Override
        public void onExitFullScreen() {
            onFullScreenSystemUiDisabled();
        }

        @Override
        public void onSystemUiShown() {
            onFullScreenSystemUiShown();
        }

        @Override
        public void onSystemUiHidden() {
            onFullScreenSystemUiHidden();
        }
    };

    /**
     * Position update interval in milliseconds; read when a VideoView is bound.
     */
    private long mUpdatePositionInterval = 500;
    private final PositionListener mOnPositionUpdateListener = new PositionListener() {
        @Override
        public void onPosition(long position) {
            onPositionUpdate(position);
        }
    };

    /**
     * The state last reported through onControllerStateChanged; it always holds exactly one of the
     * CONTROLLER_STATE_* values and is compared by equality.
     */
    private int mCurrentControllerState;
    /**
     * The state to return to after an advertisement; it normally equals mCurrentControllerState
     * and differs only between onAdvertisementStart and the next setControllerState.
     */
    private int mTargetControllerState;

    private int mScreenOrientation;

    private PreparedListener mOnPreparedListener;
    private Id3DataListener mOnID3DataStreamUpdateListener;
    private CodecInformationListener mOnCodecInformationReadyListener;
    private CompletionListener mOnCompletionListener;
    private ErrorListener mOnErrorListener;
    private RestartListener mOnRequestRestartListener;
    private FullScreenListener mOnFullScreenChangedListener;
    private CuePointListener mOnCuePointEventListener;
    private AdStitcherUpdateListener mOnAdStitcherUpdateListener;

    protected ControllerLayout(Context context) {
        super(context);
        initialize(context);
    }

    protected ControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected ControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Shared by all constructors. Both states start at IDLE, so the first transition to IDLE fires
     * no onControllerStateChanged.
     */
    private void initialize(Context context) {
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;
        setScreenOrientation(getResources().getConfiguration().orientation, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Initialization only records the orientation and never calls onScreenOrientationChanged.
     * Later, the hook fires only when the orientation really differs from the stored one.
     */
    private void setScreenOrientation(int newOrientation, boolean settingForInitialization) {
        if (mScreenOrientation != newOrientation) {
            mScreenOrientation = newOrientation;
            if (!settingForInitialization) {
                onScreenOrientationChanged(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Sets the {@link MediaConfigurator} for customize the media configurator.
     */
    public void setConfigurator(MediaConfigurator configurator) {
        // Nothing is kept here. A configurator set while no view is bound is lost.
        if (mVideoView != null) {
            mVideoView.setConfigurator(configurator);
        }
    }

    /**
     * Gets the {@link MediaConfigurator}.
     */
    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    /**
     * Sets the {@link PlayerConfig} for customize how to play media.
     */
    public void setMediaStrategy(PlayerConfig strategy) {
        if (mVideoView != null) {
            mVideoView.setMediaStrategy(strategy);
        }
    }

    /**
     * Gets the {@link PlayerConfig} of current.
     */
    public PlayerConfig getMediaStrategy() {
        return (mVideoView != null) ? mVideoView.getMediaStrategy() : null;
    }

    /**
     * Gets the decoder of current using.
     * 
     * @return a decoder of current.
     */
    public int getCurrentDecoder(){
        return (mVideoView != null) ? mVideoView.getCurrentDecoder() : 0;
    }

    /**
     * Gets the raw {@link NeuPlayer}.
     * 
     * @return a raw {@link NeuPlayer}.
     */
    public NeuPlayer getRawPlayer() {
        return (mVideoView != null) ? mVideoView.getRawPlayer() : null;
    }

    /**
     * Returns the playback is enable of current.
     */
    public boolean isMediaEnabled() {
        return (mVideoView != null) && mVideoView.isMediaEnabled();
    }

    public void setMediaEnabled(boolean enable) {
        if (mVideoView != null) {
            mVideoView.setMediaEnabled(enable);
        }
    }

    /**
     * Sets the request headers.
     * 
     * @param headers the request headers.
     */
    public void setRequestHeaders(Map<String, String> headers) {
        if (mVideoView != null) {
            mVideoView.setRequestHeaders(headers);
        }
    }

    /**
     * Sets the request timeout.
     * 
     * @param connectTimeout
     * @param readTimeout
     * @param statisticsTimeout
     */
    public void setRequestTimeout(int connectTimeout, int readTimeout, int statisticsTimeout) {
        if (mVideoView != null) {
            mVideoView.setRequestTimeout(connectTimeout, readTimeout, statisticsTimeout);
        }
    }

    /**
     * Add a key redirect URL.
     * 
     * @param keyId the key id.
     * @param redirectUrl to redirect the key.
     */
    public void setKeyRedirect(String keyId, String redirectUrl) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(keyId, redirectUrl);
        }
    }

    /**
     * Add a key redirect URL.
     * 
     * @param keyId the key id.
     * @param encryptedRedirectUrl to redirect the key.
     */
    public void setKeyRedirect(String keyId, byte[] encryptedRedirectUrl) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(keyId, encryptedRedirectUrl);
        }
    }

    /**
     * Opens a new media request on the bound {@link VideoView}.
     * 
     * @param request new media request.
     */
    public void openMedia(MediaSource request) {
        if (mVideoView != null) {
            mVideoView.openMedia(request);
        }
    }

    public void restartMedia() {
        if (mVideoView != null) {
            mVideoView.restartMedia();
        }
    }

    /**
     * Plays the media.
     */
    public void resumeMedia() {
        if (mVideoView != null) {
            mVideoView.resumeMedia();
        }
    }

    /**
     * Pauses the playback.
     */
    public void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pauseMedia();
        }
    }

    /**
     * Stops playback and release play related resources.
     */
    @Override
    public void releaseMedia() {
        if (mVideoView != null) {
            mVideoView.releaseMedia();
        }
    }

    /**
     * Seek the playback to a special position.
     * 
     * @param position to seek.
     */
    public void seekTo(long position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
        }
    }

    /**
     * Seek the playback to live position.
     * 
     * @see ControllerLayout#seekTo(long)
     */
    public void toLive() {
        if (mVideoView != null) {
            mVideoView.toLive();
        }
    }

    public void mute(boolean mute) {
        if (mVideoView != null) {
            mVideoView.mute(mute);
        }
    }

    public boolean isMute() {
        return (mVideoView != null) && mVideoView.isMute();
    }

    /**
     * Whether the playback is playing.
     * 
     * @return true, otherwise false.
     */
    public boolean isPlaying() {
        return (mVideoView != null) && mVideoView.isPlaying();
    }

    /**
     * Whether the playback is buffering.
     * 
     * @return true, otherwise false.
     */
    public boolean isBuffering() {
        return (mVideoView != null) && mVideoView.isBuffering();
    }

    /**
     * Whether the playback is completed.
     * 
     * @return true, otherwise false.
     */
    public boolean isCompleted() {
        return (mVideoView != null) && mVideoView.isCompleted();
    }

    /**
     * Whether current media is live media.
     * 
     * @return true, otherwise false.
     */
    @Override
    public boolean isLive() {
        return (mVideoView != null) && mVideoView.isLive();
    }

    /**
     * Gets the current media request.
     * 
     * @return current media request.
     */
    @Override
    public MediaSource getMediaRequest() {
        return (mVideoView != null) ? mVideoView.getMediaRequest() : null;
    }

    /**
     * Gets the media dataSource type of current media request.
     * 
     * @return the media dataSource type.
     */
    public int getDataSourceType() {
        return (mVideoView != null) ? mVideoView.getDataSourceType() : 0;
    }

    /**
     * @return the suggested the media dataSource type.
     */
    public int getSuggestedDataSourceType() {
        return (mVideoView != null) ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    /**
     * Gets the position where that is playing.
     * 
     * @return playing position.
     */
    @Override
    public long getCurrentPosition() {
        return (mVideoView != null) ? mVideoView.getCurrentPosition() : 0;
    }

    /**
     * Gets the duration of current media request.
     * 
     * @return media duration.
     */
    @Override
    public int getDuration() {
        return (mVideoView != null) ? mVideoView.getDuration() : 0;
    }

    /**
     * Gets the seek range of current media.
     * 
     * @return a seek position.
     */
    public SeekRange getSeekRange() {
        return (mVideoView != null) ? mVideoView.getSeekRange() : null;
    }

    /**
     * Gets drop frame count of current media request.
     * 
     * @return droppedFrames.
     */
    @Override
    public int getDropFrameCount() {
        return (mVideoView != null) ? mVideoView.getDropFrameCount() : 0;
    }

    /**
     * Gets the loaded media bytes.
     * 
     * @return media bytes.
     */
    public long getBytesLoaded() {
        return (mVideoView != null) ? mVideoView.getBytesLoaded() : 0;
    }

    /**
     * Gets the loaded multi CDN media bytes.
     *
     * @return multi CDN media bytes.
     */
    public TimedKey[] getMultiCDNBytes() {
        return (mVideoView != null) ? mVideoView.getMultiCDNBytes() : null;
    }

    /**
     * Gets the loaded multi CDN media bytes.
     *
     * @return multi CDN media bytes as a String.
     */
    @Override
    public String getMultiCDNBytesString () {
        return (mVideoView != null) ? mVideoView.getMultiCDNBytesString() : null;
    }

    /**
     * Gets the last playback error of current media.
     */
    @Override
    public PlayerError getLastError() {
        return (mVideoView != null) ? mVideoView.getLastError() : null;
    }

    /**
     * Gets the codec information of current media.
     *
     * @return codec information.
     */
    @Override
    public Map<String, String> getCodecInformation() {
        return (mVideoView != null) ? mVideoView.getCodecInformation() : null;
    }

    /**
     * Sets the restart positions when Streaming Error event occurs.
     *
     * @param time restart condition
     */
    @Deprecated
    public void setRestartConditions(int time) {
        if (mVideoView != null) {
            mVideoView.setRestartConditions(time);
        }
    }

    /**
     * Whether support MBR.
     * 
     * @return true, otherwise false.
     */
    public boolean isMbr() {
        return (mVideoView != null) && mVideoView.isMbr();
    }

    /**
     * Gets bitrates of current media request.
     * 
     * @return bitrates.
     */
    @Override
    public List<IdBitrate> getBitrates() {
        return (mVideoView != null) ? mVideoView.getBitrates() : null;
    }

    @Override
    public IdBitrate getCurrentBitrate() {
        return (mVideoView != null) ? mVideoView.getCurrentBitrate() : null;
    }

    /**
     * Sets the default bandwidth. Same as {@link ControllerLayout#setDefaultBitrate}.
     * 
     * @param bandwidth
     * @see PlayerConfig
     */
    public void setDefaultBandwidth(int bandwidth) {
        // Same as setDefaultBitrate; the value goes through unchanged.
        setDefaultBitrate(bandwidth);
    }

    /**
     * Sets the default bitrate.
     * 
     * @param bitrate
     * @see PlayerConfig
     */
    public void setDefaultBitrate(int bitrate) {
        if (mVideoView != null) {
            mVideoView.setDefaultBitrate(bitrate);
        }
    }

    /**
     * Gets playback bandwidth.
     * 
     * @return bandwidth.
     */
    @Override
    public int getBandwidth() {
        return (mVideoView != null) ? mVideoView.getBandwidth() : 0;
    }

    /**
     * Sets the minimum and maximum bandwidth.
     */
    public void setBandwidthRange(int min, int max) {
        if (mVideoView != null)
            mVideoView.setBandwidthRange(min, max);
    }

    /**
     * Switch to a special bitrate.
     * 
     * @param newBitrate
     */
    public void switchBitrate(IdBitrate newBitrate) {
        if (mVideoView != null) {
            mVideoView.switchBitrate(newBitrate);
        }
    }

    public boolean isMultiAudioStreams() {
        return (mVideoView != null) && mVideoView.isMultiAudioStreams();
    }

    public List<IdLanguage> getAudioStreams() {
        return (mVideoView != null) ? mVideoView.getAudioStreams() : null;
    }

    public IdLanguage getCurrentAudioStream() {
        return (mVideoView != null) ? mVideoView.getCurrentAudioStream() : null;
    }

    public void setDefaultLanguage(String language) {
        // Same as passing a null country.
        setDefaultLanguage(language, null);
    }

    public void setDefaultLanguage(String language, String country) {
        if (mVideoView != null) {
            mVideoView.setDefaultLanguage(language, country);
        }
    }

    public void switchAudioStream(IdLanguage newAudioStream) {
        if (mVideoView != null) {
            mVideoView.switchAudioStream(newAudioStream);
        }
    }

    public List<IdLanguage> getSubtitles() {
        return (mVideoView != null) ? mVideoView.getSubtitles() : null;
    }

    public IdLanguage getCurrentSubtitle() {
        return (mVideoView != null) ? mVideoView.getCurrentSubtitle() : null;
    }

    public void switchSubtitle(IdLanguage newSubtitle) {
        if (mVideoView != null) {
            mVideoView.switchSubtitle(newSubtitle);
        }
    }

    public boolean isInDebugMode() {
        return (mVideoView != null) && mVideoView.isInDebugMode();
    }

    public String getDebugInformation() {
        return (mVideoView != null) ? mVideoView.getDebugInformation() : null;
    }

    public void switchDebugMode(boolean switchOn) {
        if (mVideoView != null) {
            mVideoView.switchDebugMode(switchOn);
        }
    }

    public boolean hasClosedCaption() {
        return (mVideoView != null) && mVideoView.hasClosedCaption();
    }

    public int getCurrentClosedCaption() {
        return (mVideoView != null) ? mVideoView.getCurrentClosedCaption() : 0;
    }

    public void setDefaultClosedCaption(int defaultCaption) {
        if (mVideoView != null) {
            mVideoView.setDefaultClosedCaption(defaultCaption);
        }
    }

    public void switchClosedCaption(int newCaption) {
        if (mVideoView != null) {
            mVideoView.switchClosedCaption(newCaption);
        }
    }

    @Override
    public boolean isFullScreen() {
        return (mVideoView != null) && mVideoView.isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        if (mVideoView != null) {
            mVideoView.setFullScreen(fullScreen);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(screenOn);
        }
    }

    public int getVideoWidth() {
        return (mVideoView != null) ? mVideoView.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return (mVideoView != null) ? mVideoView.getVideoHeight() : 0;
    }

    public void setPlaybackSpeed(double speed) {
        if (mVideoView != null) {
            mVideoView.setPlaybackSpeed(speed);
        }
    }

    public double getPlaybackSpeed() {
        // 1.0 is normal speed, reported when no view is bound.
        return (mVideoView != null) ? mVideoView.getPlaybackSpeed() : 1.0;
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        if (mVideoView != null) {
            mVideoView.setMediaDrmCallback(callback);
        }
    }

    /**
     * True only when a configurator exists, it enables ad stitching, and a stitching object has
     * been recorded. That object is cleared on seek completion, error, reset, release, connection
     * change, stitcher release and unbind.
     */
    public boolean isAdStitchingPlaying() {
        MediaConfigurator configurator = getConfigurator();
        return (configurator != null) && configurator.isAdStitching() && (mAdStitching != null);
    }

    /**
     * Sets the video aspect ratio for scaling mode.
     *
     * @param mode the scaling mode.
     */
    public void setAspectRatioMode(int mode) {
        if (mVideoView != null) {
            mVideoView.setAspectRatioMode(mode);
        }
    }

    /**
     * Gets the video aspect ratio for scaling mode.
     *
     * @return the currently scaling mode.
     */
    public int getAspectRatioMode() {
        return (mVideoView != null) ? mVideoView.getAspectRatioMode() : 0;
    }

    /**
     * Installs the player callback, every media event listener, the system UI callbacks and the
     * position listener on the new view. onUnbindVideoView removes each of these. The position
     * listener uses the interval stored at this moment. mVideoView is assigned last, so the
     * forwarding methods of this class still see the previous view while the listeners are being
     * set.
     */
    protected void onBindVideoView(VideoView videoView) {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        this.mVideoView = videoView;
    }

    /**
     * Works on a local copy of the field and does nothing to the view when none is bound. Passing
     * null to bindListener clears every listener that onBindVideoView set. Ad stitching state is
     * cleared even when no view was bound.
     */
    protected void onUnbindVideoView() {
        final VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setCallback(null);
            bindListener(videoView, null);
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            videoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
        onAdStitchingEnd();
    }

    /**
     * Be calls when a new {@link MediaSource} is opened.
     * 
     * @param newRequest new {@link MediaSource} to open.
     */
    protected void onOpen(MediaSource newRequest) {
        // Subclasses overriding this or the other state hooks below need to call super, or the
        // controller state stops following playback.
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    /**
     * Be called when the {@link MediaSource} is preparing.
     * 
     * @param oldReqeuest the {@link MediaSource} being prepared.
     */
    protected void onPreparing(MediaSource oldReqeuest) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    /**
     * Be called when the {@link MediaSource} is prepared.
     */
    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    /**
     * Be called when playback resume.
     */
    protected void onResume() {}

    /**
     * Be called when playback pause.
     */
    protected void onPause() {}

    /**
     * Be called when playback performs a seek.
     *
     * @param position to seek.
     */
    protected void onSeek(long position) {}

    /**
     * Be called when playback performs a seek to live.
     */
    protected void onSeekLive() {}

    /**
     * Be called when a seek completes.
     */
    protected void onSeekCompleted() {
        // A completed seek ends any recorded ad stitching.
        onAdStitchingEnd();
    }

    /**
     * Be called when playback reach the end.
     */
    protected void onCompletion() {}

    /**
     * Be called when the playback occurs an exception.
     *
     * @param message
     */
    protected void onError(CharSequence message) {
        // Clears ad stitching before switching to ERROR, so the state change hook already sees no
        // stitching.
        onAdStitchingEnd();
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    /**
     * Be called when the playback is reset.
     * 
     * @param requestRelease
     */
    protected void onReset(boolean requestRelease) {
        onAdStitchingEnd();
    }

    /**
     * Be called when releasing playback.
     * 
     * @param requestReset
     */
    protected void onRelease(boolean requestReset) {
        // Switches to IDLE, which also resets the advertisement target state.
        onAdStitchingEnd();
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onID3DataStreamUpdate(long beginMs, long endMs, byte[] data, int reason) {}

    protected void onCodecInformationReady(Map<String, String> map) {}

    protected void onBitrateLoaded(List<IdBitrate> idBitrateArray, int defaultIdBitrate) {}

    protected void onBitrateSwitched(IdBitrate idBitrate) {}

    protected void onAudioStreamLoaded(List<IdLanguage> idLanguageArray,
            int defaultIdLanguage) {}

    protected void onAudioStreamSwitched(IdLanguage idLanguage) {}

    protected void onSubtitleLoaded(List<IdLanguage> idLanguageArray, int defaultIdLanguage) {}

    protected void onSubtitleSwitched(IdLanguage idLanguage) {}

    protected void onThumbnailLoaded(List<IdThumbnail> thumbnails) {}

    protected void onClosedCaptionDetected(int elements) {}

    protected void onClosedCaptionSwitched(int select) {}

    protected void onDebugModeChanged(boolean debugMode) {}

    protected void onBufferStateChanged(boolean isBufferring) {}

    protected void onConnectionStatusUpdated() {}

    protected void onPositionUpdate(long position) {}

    /**
     * Saves the current state, shows LOADING, then sets the target back to the saved state.
     * onAdvertisementPrepared or onAdvertisementStop can then return to the pre-ad state.
     * setControllerState overwrites the target, so the restore has to come after it, and the
     * finally block keeps the restore even if onControllerStateChanged throws. Example: in
     * PLAYBACK (8) this moves to LOADING (2) with target 8, and a later onAdvertisementPrepared
     * goes back to 8.
     */
    protected void onAdvertisementStart() {
        final int oldState = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            mTargetControllerState = oldState;
        }
    }

    /**
     * Returns to the state saved by onAdvertisementStart, or to the last state set if no ad was
     * started.
     */
    protected void onAdvertisementPrepared() {
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    protected void onConnectionChanged(MediaConnection connection, boolean connected) {
        onAdStitchingEnd();
    }

    protected void onFullScreenChanged(boolean fullScreen) {}

    protected void onFullScreenSystemUiEnabled() {}

    protected void onFullScreenSystemUiDisabled() {}

    protected void onFullScreenSystemUiShown() {}

    protected void onFullScreenSystemUiHidden() {}

    /**
     * Called only when the state actually changes, with one of the CONTROLLER_STATE_* values.
     */
    protected void onControllerStateChanged(int newState) {}

    protected void onScreenOrientationChanged(boolean landscape) {}

    protected void onAdStitchingStart(AdStitching stitching) {
        mAdStitching = stitching;
    }

    /**
     * Clearing the field is what makes isAdStitchingPlaying false.
     */
    protected void onAdStitchingEnd() {
        mAdStitching = null;
    }

    /**
     * Opens a new media request built from the address.
     * 
     * @param address new media request address.
     */
    public void openMedia(String address) {
        // The MediaSource is built even when no view is bound, in which case it is dropped.
        openMedia(new MediaSource(address));
    }

    public void openMedia(String address, int deviceType){
        openMedia(new MediaSource(address, deviceType));
    }

    public VideoClosedCaptionDrawer.ClosedCaptionConfiguration getClosedCaptionConfigurator() {
        return (mVideoView != null) ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public void setSupportScrolling(boolean supported) {
        if (mVideoView != null) {
            mVideoView.setSupportScrolling(supported);
        }
    }

    /**
     * Sets the fullScreen orientation.
     */
    public void setFullScreenOrientation(int orientation) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOrientation(orientation);
        }
    }

    /**
     * Sets whether to go full screen on landscape.
     */
    public void setFullScreenOnLandscape(boolean landscapeAvailable) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOnLandscape(landscapeAvailable);
        }
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiSupported(supported);
        }
    }

    public boolean isFullScreenSystemUiEnabled() {
        return (mVideoView != null) && mVideoView.isFullScreenSystemUiEnabled();
    }

    public final void setFullScreenSystemUiShown(boolean systemUiShown) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiShown(systemUiShown);
        }
    }

    /**
     * Whether the {@link VideoView} is not null.
     */
    public final boolean isVideoViewAvailable() {
        // All forwarding methods depend on this; when false they do nothing or return defaults.
        return mVideoView != null;
    }

    /**
     * Gets the {@link VideoView}.
     */
    public final VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Gets the controller current state.
     * 
     * @return the current controller state.
     * @see #CONTROLLER_STATE_IDLE
     * @see #CONTROLLER_STATE_LOADING
     * @see #CONTROLLER_STATE_PLAYBACK
     * @see #CONTROLLER_STATE_ERROR
     */
    public final int getControllerState() {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    /**
     * Reflects the last orientation seen at construction or in onConfigurationChanged.
     */
    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Always records newState as the target, even when it equals the current state.
     * onControllerStateChanged fires only on an actual change, so setting the same state twice
     * calls the hook once.
     */
    protected final void setControllerState(int newState) {
        this.mTargetControllerState = newState;
        if (mCurrentControllerState != newState) {
            mCurrentControllerState = newState;
            onControllerStateChanged(newState);
        }
    }

    protected final void showFromVideoView() {
        final VideoView videoView = this.mVideoView;
        if (videoView != null) {
            videoView.showVideoController();
        }
    }

    protected final void hideFromVideoView() {
        final VideoView videoView = this.mVideoView;
        if (videoView != null) {
            videoView.hideVideoController();
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener l) {
        this.mOnPreparedListener = l;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(Id3DataListener l) {
        this.mOnID3DataStreamUpdateListener = l;
    }

    @Override
    public void setOnCuePointEventListener(CuePointListener l) {
        this.mOnCuePointEventListener = l;
    }

    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener l) {
        this.mOnCodecInformationReadyListener = l;
    }

    @Override
    public void setOnCompletionListener(CompletionListener l) {
        this.mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(ErrorListener l) {
        this.mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(RestartListener l) {
        this.mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(FullScreenListener l) {
        this.mOnFullScreenChangedListener = l;
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener l) {
        this.mOnAdStitcherUpdateListener = l;
    }

    /**
     * The listener is held by mCallback, so it receives events only while that callback is
     * installed on a bound view.
     */
    public void setCallback(PlayerListener callback) {
        this.mCallback.setListener(callback);
    }

    /**
     * @return time spent in watching the video.
     */
    public long getWatchedTime() {
        // Covers only the time between start, pause, resume and complete calls made by this
        // layout's event handlers.
        return this.mWatchedTimeHelper.getWatchedTime();
    }

    /**
     * One MediaEventsListener serves every listener slot, so a single null clears them all. Any
     * listener type added to MediaEventsListener must also be set here, or it will never be
     * registered.
     */
    private static void bindListener(Player player, MediaEventsListener l) {
        player.setOnPreparedListener(l);
        player.setOnID3DataStreamUpdateListener(l);
        player.setOnCodecInformationReadyListener(l);
        player.setOnCompletionListener(l);
        player.setOnErrorListener(l);
        player.setOnRequestRestartListener(l);
        player.setOnFullScreenChangedListener(l);

        player.setOnCuePointEventListener(l);
        player.setOnAdStitcherUpdateListener(l);
    }

    /**
     * Each event first runs the matching hook of this layout, then the listener the app set, if
     * any. Subclass state such as the controller state is therefore already updated when the app
     * listener runs.
     */
    private class MediaEventsListener implements PreparedListener, Id3DataListener, CodecInformationListener,
            CompletionListener, ErrorListener, RestartListener, FullScreenListener,
            CuePointListener, AdStitcherUpdateListener {

        /**
         * The controller moves to PLAYBACK and the watched-time tracker starts before the app
         * listener is told.
         */
        @Override
        public void onPrepared2() {
            ControllerLayout.this.onPrepared();
            mWatchedTimeHelper.start();
            if (mOnPreparedListener != null) {
               mOnPreparedListener.onPrepared2();
            }
        }

        @Override
        public void onId3Data(long beginMs, long endMs, byte[] data, int reason) {
            ControllerLayout.this.onID3DataStreamUpdate(beginMs, endMs, data, reason);
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onId3Data(beginMs, endMs, data, reason);
            }
        }

        @Override
        public void onCodecInformationReady2(Map<String, String> map) {
            ControllerLayout.this.onCodecInformationReady(map);
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady2(map);
            }
        }

        /**
         * The tracker is completed before the app listener is called, so getWatchedTime inside
         * that listener already includes the finished playback.
         */
        @Override
        public void onCompleted() {
            ControllerLayout.this.onCompletion();
            mWatchedTimeHelper.complete();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompleted();
            }
        }

        /**
         * onError clears ad stitching and switches to ERROR before the app listener sees the
         * message.
         */
        @Override
        public void onError2(CharSequence message) {
            ControllerLayout.this.onError(message);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError2(message);
            }
        }

        /**
         * With no restart listener set, this always answers false, so a restart happens only when
         * the app listener agrees.
         */
        @Override
        public boolean shouldRestart(Long restartLimit) {
            return (mOnRequestRestartListener != null) && mOnRequestRestartListener.shouldRestart(restartLimit);
        }

        @Override
        public void onFullScreenChanged2(boolean fullScreen) {
            ControllerLayout.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged2(fullScreen);
            }
        }

        /**
         * Cue point events have no hook in this layout; they only reach the app listener.
         */
        @Override
        public void onCuePointStart() {
            if (mOnCuePointEventListener != null) {
                mOnCuePointEventListener.onCuePointStart();
            }
        }

        @Override
        public void onCuePointEnd() {
            if (mOnCuePointEventListener != null) {
                mOnCuePointEventListener.onCuePointEnd();
            }
        }

        /**
         * The stitching is recorded first, so isAdStitchingPlaying can already be true inside the
         * app listener.
         */
        @Override
        public void onAdStitcherUpdate(AdStitching stitching) {
            onAdStitchingStart(stitching);
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStitcherUpdate(stitching);
            }
        }

        @Override
        public void onAdStitcherRelease() {
            onAdStitchingEnd();
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStitcherRelease();
            }
        }
    }

    /**
     * The interval is stored for the next onBindVideoView. With a view bound, the listener is also
     * registered with the view at the new interval; with none, only the stored value changes.
     */
    public void setUpdatePositionInterval(int intervalMs) {
        mUpdatePositionInterval = intervalMs;
        addOnPositionUpdateListener(mOnPositionUpdateListener, intervalMs);
    }

    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * Adds a position listener without an explicit interval.
     */
    public void addOnPositionUpdateListener(PositionListener listener) {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener);
        }
    }

    public void addOnPositionUpdateListener(PositionListener listener, long intervalMs) {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener, intervalMs);
        }
    }

    public void removeOnPositionUpdateListener(PositionListener listener) {
        if (mVideoView != null) {
            mVideoView.removeOnPositionUpdateListener(listener);
        }
    }

    public void setMediaConnection(MediaConnection connection) {
        if (mVideoView != null) {
            mVideoView.setMediaConnection(connection);
        }
    }

    public boolean isMediaConnectionEnabled() {
        return (mVideoView != null) && mVideoView.isMediaConnectionEnabled();
    }

    public MediaConnection getMediaConnection() {
        return (mVideoView != null) ? mVideoView.getMediaConnection() : null;
    }

    /**
     * Check player plug whether is loaded.
     * @param featureType the feature types to check.
     * @return true:loaded false not loaded
     */
    public boolean checkExtraFeatures(int featureType) {
        return (mVideoView != null)&& mVideoView.checkExtraFeatures(featureType);
    }

    /**
     * Sets ad play mode value.
     * @param adMode the advertisement mode.
     */
    public void setAdvertisementMode(int adMode) {
        if (mVideoView != null) {
            mVideoView.setAdvertisementMode(adMode);
        }
    }

    /**
     * Whether the Advertisement playback is completed.
     *
     * @return true, otherwise false.
     */
    public boolean isAdvertisementCompleted () {
        return (mVideoView != null) && mVideoView.isAdvertisementCompleted();
    }

    /**
     * Gets current ad media loader.
     * @return the ad media loader, or null.
     */
    public MediaLoader getAdvertisement() {
        return (mVideoView != null)? mVideoView.getAdvertisement(): null;
    }

    /**
     * Sets the advertisement loader.
     * @param adLoader media loader of advertisement
     */
    public void setAdvertisement(MediaLoader adLoader) {
        if (mVideoView != null) {
            mVideoView.setAdvertisement(adLoader);
        }
    }

    /**
     * Opens a ad media.
     *
     * @param skipped  skipped callback
     */
    public boolean openAdvertisement(Runnable skipped) {
        if (mVideoView != null) {
            return mVideoView.openAdvertisement(skipped);
        }
        return false;
    }

    /**
     * Plays the advertisement.
     */
    public void resumeAdvertisement() {
        if (mVideoView != null) {
            mVideoView.resumeAdvertisement();
        }
    }

    /**
     * Pauses the advertisement.
     */
    public void pauseAdvertisement() {
        if (mVideoView != null) {
            mVideoView.pauseAdvertisement();
        }
    }

    /**
     * Passes the Analytics use for what target.
     * @param analytics use for what target.
     */
    public void setMediaAnalytics(PlayerBinder analytics) {
        if (mVideoView != null) {
            mVideoView.setMediaAnalytics(analytics);
        }
    }

    /*
     * Gets the thumbnail array.
     */
    public List<IdThumbnail> getThumbnails() {
        return (mVideoView != null) ? mVideoView.getThumbnails() : null;
    }

    /**
     * Finds all views that matching the id within the root view tree.
     *
     * @param root the view root.
     * @param id the view id.
     * @return matching all views.
     */
    public static final List<View> findViews(View root, int id) {
        // A null root gives null. Also returns null, not an empty list, when no view matches,
        // because the list is created on the first match. Views come in depth-first order with the
        // root first.
        return (root != null) ? findViews(root, id, null) : null;
    }

    /**
     * The list is passed down and returned back so it is created only once, on the first match.
     * Recursion depth equals the depth of the view tree.
     */
    private static List<View> findViews(View check, int id, List<View> output) {
        if (check.getId() == id) {
            if (output == null) {
                output = new ArrayList<View>();
            }
            output.add(check);
        }
        if (check instanceof ViewGroup) {
            final ViewGroup grp = (ViewGroup) check;
            final int childCount = grp.getChildCount();
            for (int i = 0; i < childCount; i++) {
                output = findViews(grp.getChildAt(i), id, output);
            }
        }
        return output;
    }

    /**
     * Requests the visibility through {@link RequestedVisibility} if the view implements it,
     * otherwise sets it to {@link View#VISIBLE} or {@link View#GONE}.
     * 
     * @param view to change.
     * @param visible whether is visible.
     */
    public static final void setVisible(View view, boolean visible) {
        // A view implementing RequestedVisibility decides its own visibility and never gets
        // setVisibility. A null view falls through to setVisibility, which ignores it.
        if (view instanceof RequestedVisibility) {
            ((RequestedVisibility) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the visibility. If {@code view == null}, do nothing.
     * 
     * @param view to set visibility.
     * @param visibility the visibility flag
     */
    public static final void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Sets whether the {@code view} is checked, if {@code view == null} do nothing.
     * 
     * @param view to set checked/selected state.
     * @param checked whether is checked.
     */
    public static final void setChecked(View view, boolean checked) {
        // The checks run in order, so a view that is both a SystemUiListener and Checkable only
        // gets onSystemUiChanged.
        if (view == null) {
            return;
        }

        if (view instanceof SystemUiListener) {
            ((SystemUiListener) view).onSystemUiChanged(checked);
            return;
        }

        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
            return;
        }

        // By default, we just pass the boolean value via drawable level
        setDrawableLevel(view, checked);
    }

    /**
     * Sets the enabled state through {@link EnabledReceiver} if the view implements it,
     * otherwise through {@link View#setEnabled(boolean)}.
     *
     * @param view the view to change.
     * @param enabled whether is enabled.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }

        // An EnabledReceiver gets only setEnabled2; View.setEnabled is not called for it.
        if (view instanceof EnabledReceiver) {
            ((EnabledReceiver) view).setEnabled2(enabled);
            return;
        }

        view.setEnabled(enabled);
    }

    /**
     * Sets the drawable level, by default using {@link Drawable#setLevel(int)}.
     * The level is simply a flat to represent which type of look to display.
     * 
     * @param view view to change state.
     * @param state state flat
     */
    public static void setDrawableLevel(View view, boolean state) {
        // Maps true to level 1 and false to level 0.
        setDrawableLevel(view, state ? 1 : 0);
    }

    public static void setDrawableLevel(View view, int level) {
        if (view == null) {
            return;
        }
        final Drawable background;
        // For an ImageView the image drawable is used, not the background. A view without that
        // drawable is left unchanged.
        if (view instanceof ImageView) {
            background = ((ImageView) view).getDrawable();
        } else {
            background = view.getBackground();
        }
        if (background != null) {
            background.setLevel(level);
        }
    }

    /**
     * Sets text of a view, if {@code view != null}, the processor is:
     * 
     * <ol>
     * <li>If the view {@code instanceof TextReceiver}, call
     * {@link TextReceiver#setText2(CharSequence)}.</li>
     * <li>If the view {@code instanceof TextView}, call
     * {@link TextView#setText(CharSequence)}.</li>
     * <li>None.</li>
     * </ol>
     * 
     * @param view to set text.
     * @param text to set.
     */
    public static final void setText(View view, CharSequence text) {
        // TextReceiver wins over TextView; any other view type is silently ignored.
        if (view != null) {
            if (view instanceof TextReceiver) {
                ((TextReceiver) view).setText2(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * The {@link VisibilityControl} that has implemented to support optimize
     * invisible.
     */
    public static abstract class AbstractVisibilityState implements VisibilityControl {

        /**
         * Before the constructor body runs, both flags are false and initialized is true. The
         * constructor makes the object available without any callback.
         */
        private boolean requested;
        private boolean supported;
        private boolean wasActive;
        private boolean lastValue;
        private boolean initialized = true;

        /**
         * Starts supported and requested. While initialized is true, updateState fires no
         * callback, so the first availability change is silent.
         */
        public AbstractVisibilityState() {
            updateState(true, true);
        }

        @Override
        public boolean isAvailable() {
            return supported && requested;
        }

        /**
         * Unchanged values are ignored, so onAvailabilityChanged never fires twice for the same
         * value.
         */
        @Override
        public void setSupported(boolean supported) {
            if (this.supported != supported) {
                updateState(supported, requested);
            }
        }

        @Override
        public void setRequestedVisible(boolean requested) {
            if (this.requested != requested) {
                updateState(supported, requested);
            }
        }

        /**
         * Stores the value even when nothing else happens, so onAvailabilityChanged can replay it
         * later. onShown runs only on the first call or after hide made the state inactive,
         * and only while available. Repeated calls while active just update lastValue.
         */
        @Override
        public void show(boolean suppressed) {
            this.lastValue = suppressed;
            if (initialized || !wasActive) {
                initialized = false;
                wasActive = true;
                if (isAvailable()) {
                    onShown(suppressed);
                }
            }
        }

        /**
         * Acts only on the first call or while active, and then marks the state inactive. On the
         * very first call onHidden always gets false, whatever selected is.
         */
        @Override
        public void hide(boolean selected) {
            final boolean wasInitialized = initialized;
            if (wasInitialized || wasActive) {
                initialized = false;
                wasActive = false;
                onHidden(selected && !wasInitialized);
            }
        }

        protected void onShown(boolean notAble) {
        }

        protected void onHidden(boolean suppress) {
        }

        /**
         * Becoming available calls onShown with the last show value, but only while
         * active. Becoming unavailable always calls onHidden(false), active or not. Example:
         * show(false) calls onShown(false), setRequestedVisible(false) calls
         * onHidden(false), show(true) only stores true, and setRequestedVisible(true)
         * then calls onShown(true).
         */
        protected void onAvailabilityChanged(boolean available) {
            if (available) {
                if (wasActive) {
                    onShown(lastValue);
                }
            } else {
                onHidden(false);
            }
        }

        /**
         * Availability is read before and after both flags are assigned, so a call that leaves
         * supported && requested unchanged fires nothing.
         */
        private void updateState(boolean supported, boolean requested) {
            final boolean lastAble = isAvailable();
            this.supported = supported;
            this.requested = requested;
            final boolean ableNow = isAvailable();
            // No availability callback fires until show or hide has been called
            // once.
            if (ableNow != lastAble && !initialized) {
                onAvailabilityChanged(ableNow);
            }
        }
    }

    /**
     * Supports determining whether it can be supported by {@link #isAvailable()}
     * , determining whether it is required by
     * {@link #setRequestedVisible(boolean)} and determining whether it can be
     * displayed actually by {@link #show(boolean)} and
     * {@link #hide(boolean)} .
     */
    public static interface VisibilityControl extends RequestedVisibility {

        /**
         * Sets whether can be supported.
         *
         * @param supported
         */
        void setSupported(boolean supported);

        /**
         * Returns true if the implementer's supported and requested.
         *
         * @return true, if support to change visibility.
         */
        boolean isAvailable();

        /**
         * Sets the suppressed of its.
         *
         * @param value
         */
        void show(boolean value);

        /**
         * Sets the selected of its.
         *
         * @param value
         */
        void hide(boolean value);
    }

    /**
     * Hook for optional processing.
     */
    public static interface RequestedVisibility {

        /**
         * Sets the requested visibility of the implementer.
         *
         * @param requested
         */
        void setRequestedVisible(boolean requested);
    }

    /**
     * Receives the enabled state set by {@link ControllerLayout#setEnabled(View, boolean)}.
     */
    public static interface EnabledReceiver {

        /**
         * Sets the enabled state.
         *
         * @param enabled whether is enabled.
         */
        void setEnabled2(boolean enabled);
    }

    /**
     * Receives the checked state set by {@link ControllerLayout#setChecked(View, boolean)}.
     */
    public static interface SystemUiListener {

        /**
         * Called with the checked state.
         *
         * @param visible whether is checked.
         */
        void onSystemUiChanged(boolean visible);
    }

    /**
     * Plain implementation of {@link AbstractVisibilityState} that does nothing when shown or hidden.
     */
    public static class ControllerStub extends AbstractVisibilityState {
        private final ControllerLayout controller;

        public ControllerStub(ControllerLayout controller) {
            this.controller = controller;
        }

        @Override
        public void onShown(boolean notAble) {}

        @Override
        public void onHidden(boolean suppress) {}
    }

    /**
     * The interface for making how to format position time.
     */
    public static interface TimeTextFormatter {

        /**
         * Gets the label that represents format.
         *
         * @return label of current format style.
         */
        CharSequence getLabel();

        /**
         * Gets formatted position.
         *
         * @param positionMs position with millisecond unit.
         * @param live flag specify whether in live mode.
         * @return formatted time of position.
         */
        CharSequence formatPosition(long positionMs, boolean live);

        /**
         * Gets formatted duration.
         *
         * @param durationMs duration with millisecond unit.
         * @param live flag specify whether in live mode.
         * @return formatted time of duration.
         */
        CharSequence formatDuration(long durationMs, boolean live);
    }

    /**
     * Simplified OS view method.
     */
    public static interface TextReceiver {

        /**
         * Sets the text. This name avoids conflict with {@link TextView#setText(CharSequence)}.
         *
         * @param text the text to set.
         */
        void setText2(CharSequence text);
    }

    /**
     * The seek state of a seek control.
     */
    public static interface SeekState {

        /**
         * Gets the seek percent.
         *
         * @return the ratio.
         */
        float getPercent();

        /**
         * Gets the seek position.
         *
         * @return position where can perform a seek.
         */
        long getSeekPosition();

        /**
         * @param listener that will be call when the seek state is changed.
         */
        void setOnSeekStateChangeListener(OnSeekStateChangeListener listener);

        /**
         * Interface for monitoring operations on {@link SeekState}.
         */
        public interface OnSeekStateChangeListener {

            /**
             * Calls back when the seek state has changed.
             *
             * @param seekState that has changed.
             */
            void onSeekStateChanged(SeekState seekState,int action);

        }

    }

    /**
     * Hook for {@link Selector} finish listening.
     */
    public static interface Selector {

        /**
         * @param l that will be call when {@link OnSelectorChangeListener#onStartSelecting(Selector)} or {@link OnSelectorChangeListener#onFinishSelecting(Selector)} is called.
         */
        void setOnSelectorChangeListener(OnSelectorChangeListener l);

        /**
         * Finish selecting.
         */
        void finishSelecting();

        /**
         * Interface for monitoring operations on {@link Selector}.
         */
        public interface OnSelectorChangeListener {

            /**
             * Notify that the user has started selecting one of the available item.
             */
            void onStartSelecting(Selector selecting);

            /**
             * Notify that the user has finished selecting one of the available item.
             */
            void onFinishSelecting(Selector finished);

        }

    }

    /**
     * Interface to control and switch ClosedCaption.
     */
    public static interface ClosedCaptionSelector extends Selector {

        /**
         * Sets {@link OnClosedCaptionSelectedListener} to listen to ClosedCaption item change.
         */
        void setOnClosedCaptionChangeListener(
                OnClosedCaptionSelectedListener l);

        /**
         * Shows a ClosedCaption item.
         */
        void showClosedCaption(int index);

        /**
         * Hide a ClosedCaption item.
         */
        void selectClosedCaption(int index);

        /**
         * Interface for monitoring operations on {@link ClosedCaptionSelector}.
         */
        public interface OnClosedCaptionSelectedListener {

            /**
             * Notify that the user has selected one of the available ClosedCaption item.
             */
            void onClosedCaptionSelected(int index);

        }
    }

    /**
     * Interface to control and switch Bitrate.
     */
    public static interface BitrateSelector extends Selector {

        /**
         * Default bitrate.
         * @see #setBitrateFilter(BitrateFilter)
         */
        public static final IdBitrate AUTO_BITRATE = NONE;

        /**
         * Listener for bitrate selection.
         */
        public interface OnBitrateSelectedListener {

            /**
             * Notify that the user has selected one of the available bitrate item.
             */
            void onBitrateSelected(IdBitrate bitrate);

        }

        /**
         * Supports filtering {@link IdBitrate} displayed.
         */
        public interface BitrateFilter {

            /**
             * whether can accept the bitrate or not.
             *
             * @param bitrate bitrate to filtered.
             * @return true if accepted.
             */
            boolean accept(IdBitrate bitrate);

        }

        /**
         * Sets {@link BitrateFilter} to list or filter bitrate items.
         *
         * @see #loadBitrates(List, int)
         */
        void setBitrateFilter(BitrateFilter filter);

        /**
         * Loads Bitrate and initialize select item with bitrate value.
         *
         * @see #setBitrateFilter(BitrateFilter)
         */
        void loadBitrates(List<IdBitrate> bitrates, int bitrate);

        /**
         * Sets {@link OnBitrateSelectedListener} to listen to bitrate change.
         */
        void setOnBitrateChangeListener(OnBitrateSelectedListener listener);
    }

    /**
     * {@link Selector} for audio streams.
     */
    public static interface AudioStreamSelector extends Selector {

        /**
         * Listener for audio stream selection.
         */
        public interface OnAudioStreamSelectedListener {

            /**
             * Notify that the user has selected one of the available audio stream item.
             */
            void onAudioStreamSelected(IdLanguage audioStream);

        }

        /**
         * Loads audio streams and initialize select item.
         */
        void loadAudioStreams(List<IdLanguage> audioStreams, int subtitleElement);

        /**
         * Sets {@link OnAudioStreamSelectedListener} to listen to audio stream change.
         */
        void setOnAudioStreamChangeListener(OnAudioStreamSelectedListener listener);
    }

    /**
     * {@link Selector} for subtitles.
     */
    public static interface SubtitleSelector extends Selector {

        /**
         * Listener for subtitle selection.
         */
        public interface OnSubtitleSelectedListener {

            /**
             * Notify that the user has selected one of the available subtitle item.
             */
            void onSubtitleSelected(IdLanguage subtitle);

        }

        /**
         * Loads Subtitles and initialize select item with subtitle.
         */
        void loadSubtitles(List<IdLanguage> subtitles, int subtitleElement);

        /**
         * Sets {@link OnSubtitleSelectedListener} to listen to subtitle change.
         */
        void setOnSubtitleChangeListener(OnSubtitleSelectedListener listener);
    }

    /**
     * Preview of thumbnails.
     */
    public interface ThumbnailPreview {

        /**
         * Loads the thumbnail array for preview using.
         *
         * @param thumbnails array of thumbnails.
         */
        void loadThumbnails(List<IdThumbnail> thumbnails, String encodeBase64Base, ThumbnailPreviewCallback callback);

        /**
         * Clear the thumbnail array for preview using.
         */
        void clear();
        interface ThumbnailPreviewCallback {}
    }

    public interface DebugInformationListener {

        /**
         * Sets the debug information.
         *
         * @param debugInformation the debug information.
         */
        void setDebugInformation(String debugInformation);

    }

    /**
     * The UI information related to display.
     */
    public static class PlaybackInfo {

        /**
         * Plain mutable fields, filled and read by the code that builds the info.
         */
        public long duration;
        public long currentPosition;
        public long watchedTime;
        public long bufferedPosition;
        public long bytesLoaded;

        public float volume;
        public float playbackSpeed;

        public CharSequence title;
        public CharSequence subtitle;
        public CharSequence description;

        public boolean isCompleted;
        public boolean dragging;
        public boolean isLive;
        public boolean isSeeking;
        public boolean isBuffering;
        public long seekPosition;
        public long liveEdge;

        public SeekState seekState;
    }

    /**
     * Enables the use of {@link PlaybackInfo}.
     *
     * @see #onPlaybackInfo(PlaybackInfo)
     */
    public static interface PlaybackInfoListener {

        /**
         * Be calls with the {@link PlaybackInfo}.
         *
         * @param info information in UI
         */
        void onPlaybackInfo(PlaybackInfo info);

    }

}
