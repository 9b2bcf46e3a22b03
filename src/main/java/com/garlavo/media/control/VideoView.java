/*
 * A FrameLayout that stacks a video surface, a closed-caption drawer, a subtitle view and optional
 * controller and advertisement children, and delegates almost every playback, track and listener
 * call to a MediaPlayerManager built in initialize. Player events reach mMediaCallback. It
 * rebuilds the surface when the decoder changes, feeds video sizes into the shared VideoMeasure
 * and requests relayout, then forwards each event on. Full-screen changes reported by the manager
 * come back through FullScreenChangedRelay into onFullScreenChanged, which updates VideoMeasure
 * and FullScreenManager. A rotation observer can also drive full screen from device rotation.
 * Whether playback is enabled combines the caller's request, the screen-on state and whether an
 * external media connection is set.
 */
package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.ScreenOrientationHelper;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.surface.SurfaceDisplayHelper;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.SubtitleRenderView;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A view that displays the video of the media player, together with its subtitle,
 * closed caption, controller and advertisement layers.
 */
public class VideoView extends FrameLayout implements Player {

    // Log tag.
    public static final String TAG = "VideoView";

    /**
     * Constant variable indicates scale the video size to make it fill the view, cropping it if needed.
     */
    public static final int ASPECTRATIO_SCALE_ASPECT_FILL = 1;

    /**
     * Constant variable indicates scale the video size to make it fit the view without clipping
     * and cropping.
     */
    public static final int ASPECTRATIO_SCALE_ASPECT_FIT = 0;

    /**
     * No surface view is created.
     */
    private static final int SURFACE_TYPE_NONE = -1;

    /**
     * The surface format is left unchanged.
     */
    private static final int SURFACE_FORMAT_NONE = -3;

    /**
     * The advertisement view is shown as a 1 * 1 view at the bottom right.
     */
    private static final int AD_STATE_STARTED = 0;

    /**
     * The advertisement view covers the whole view.
     */
    private static final int AD_STATE_PREPARED = 1;

    /**
     * The advertisement view is hidden.
     */
    private static final int AD_STATE_STOPPED = 2;

    /**
     * Values for mWaitingScreenRotation. NONE means each reported rotation drives setFullScreen
     * directly.
     */
    private static final int WAITING_SCREEN_ROTATION_NONE = 0;

    /**
     * Set when full screen is entered while the rotation is unknown (-1) or 1. The next rotation
     * other than 1 only clears this state and does not call setFullScreen.
     */
    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;

    /**
     * Set when full screen is left while the rotation is not 1. The next rotation of 1 only clears
     * this state.
     */
    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;

    /**
     * Applied with setSecure to each surface view built on API 17 and above. Changing it affects
     * only surfaces created later.
     */
    private boolean mSurfaceViewSecure = true;

    /**
     * Passed to the TransparentSurfaceView constructor, so a change takes effect only on the next
     * surface that is built.
     */
    private boolean mSurfaceViewRequestFocus = true;

    /**
     * Created once in initialize and never replaced. Playback, track, listener and advertisement
     * calls are delegated to it.
     */
    private MediaPlayerManager mMediaPlayerManager;

    /* video, subtitle and closed caption layer */
    private TransparentSurfaceView mVideoSurfaceView;
    /**
     * Shared by the surface view (as its measurer) and the caption drawer. It holds the video
     * size, the full-screen and fixed-size flags and the aspect mode that decide the measured
     * size.
     */
    private VideoMeasure mVideoMeasure;
    /**
     * Added at child index 0 in initialize, and its render receives closed captions from the
     * manager. It is hidden while seeking and shown again when the caption changes.
     */
    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;
    /**
     * Added at child index 1, so at creation it sits above the caption drawer. It is registered
     * with the manager as the subtitle render.
     */
    private SubtitleRenderView mSubtitleRenderView;

    /**
     * At most one at a time. addView throws if a second ControllerLayout is added, and
     * setVideoController swaps it.
     */
    private ControllerLayout mVideoController;
    /**
     * Same rule as the controller: a second one added through addView throws, while the setter
     * replaces the old one.
     */
    private AdvertisementController mAdvertisementController;

    /**
     * Caller's listener. FullScreenChangedRelay invokes it after this view has applied the change
     * itself.
     */
    private Player.FullScreenListener mOnFullScreenChangedListener;
    /**
     * Created lazily and cleared on every getStringBuffer call, so only one log message can be
     * built with it at a time.
     */
    private StringBuffer mStringBuffer;

    /**
     * Registered between attach and detach. Each screen on/off change updates mScreenOn and
     * recomputes whether playback is enabled.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean on) {
            mScreenOn = on;
            innerSetMediaEnabled();
        }
    };

    /**
     * Keeps insertion order and ignores duplicates, so callbacks are notified in the order they
     * were first added.
     */
    private final Set<FullScreenSystemUiCallback> mFullScreenSystemUiCallbacks = new LinkedHashSet<>();

    /**
     * Each override runs the manager's own handling through super first and only then notifies the
     * registered callbacks.
     */
    private final FullScreenManager mFullScreenManager = new FullScreenManager(this) {
        @Override
        protected void onEnterFullScreen() {
            super.onEnterFullScreen();
            for (FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onEnterFullScreen();
            }
        }

        @Override
        protected void onExitFullScreen() {
            super.onExitFullScreen();
            for (FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onExitFullScreen();
            }
        }

        @Override
        protected void onSystemUiShown() {
            super.onSystemUiShown();
            for (FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onSystemUiShown();
            }
        }

        @Override
        protected void onSystemUiHidden() {
            super.onSystemUiHidden();
            for (FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onSystemUiHidden();
            }
        }
    };

    /**
     * Read when a surface is built. Setting it does not rebuild the current surface;
     * onBandwidthChanged or rebuildSurfaceView must build a new one.
     */
    private boolean mZorderMediaOverlay;
    /**
     * Applied to the current surface at once by setSupportScrolling, and to each surface built
     * later in createSurfaceView.
     */
    private boolean mSupportScrolling;
    /**
     * One of the three conditions updateRotationObserver checks before enabling rotation tracking.
     */
    private boolean mAttached;
    private boolean mScreenOn; // work with mScreenStateReceiver
    private boolean mScreenStateReceiverRegistered; // work with mScreenStateReceiver
    /**
     * Caller's request from setMediaEnabled. It is ANDed with the screen/connection condition in
     * innerSetMediaEnabled, so false always disables playback.
     */
    private boolean mRequestedMediaEnabled = true; // work with mScreenOn

    // full screen mode on landscape
    private boolean mFullScreenOnLandscape;
    /**
     * Built lazily on the first enable and then reused. It reaches this view only through a weak
     * reference.
     */
    private ScreenRotationObserver mScreenRotationObserver;
    /**
     * Last rotation reported by the observer. updateRotationObserver resets it to -1 (unknown) on
     * every attach, detach, visibility or setting change.
     */
    private int mScreenRotation = -1;
    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;

    /**
     * Internal listener registered on the manager. Each override does this view's work first and
     * then calls super, which passes the event on to the listener given to setCallback.
     */
    private final Player.ForwardingPlayerListener mMediaCallback = new Player.ForwardingPlayerListener() {

        @Override
        public void onBandwidthChanged(int decoder) {
            // The decoder reported with the event picks the surface type, so a decoder change
            // replaces the surface view entirely.
            setupSurfaceView(decoder, mZorderMediaOverlay);
            super.onBandwidthChanged(decoder);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // update surface view and set the measurer.
            boolean update = false;
            // On API 10 and lower, for decoder types 2 and 3 (the ones given a NORMAL surface in
            // setupSurfaceView), the holder's buffer is also fixed to the video size.
            if (Build.VERSION.SDK_INT <= 10) {
                int decoder = mMediaPlayerManager.getDecoderType();
                if (decoder == 2 || decoder == 3) {
                    update = true;
                }
            }

            // The surface and caption layers are refreshed only when the size differs from the
            // stored one. Repeated reports of the same size do nothing.
            applyVideoSize(width, height, update);
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onStateChanged(MediaConnection connection, boolean preparing) {
            // An external connection may have appeared or gone, so the play-enabled state is
            // recomputed before forwarding.
            innerSetMediaEnabled();
            super.onStateChanged(connection, preparing);
        }

        @Override
        public void onSourceChanged(MediaLoader source) {
            // A new source always leaves fixed-size mode. If the mode was on, both layers get
            // MATCH_PARENT centered params back and are relaid out.
            updateFullScreenMeasure(false);
            // Hides the advertisement view, if it is a View, whenever the source changes.
            refreshAdvertisement(source, AD_STATE_STOPPED);

            // Copied to a local so the null check and the calls use the same reference.
            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.reset();
                controller.setVisibility(GONE);
            }
            super.onSourceChanged(source);
        }

        @Override
        public void onSeekingChanged(boolean seeking) {
            // Seeking resets the stored size to 0 x 0. measure then skips the aspect math and
            // fills the view spec until a new size is reported. Captions stay hidden until the
            // next caption change.
            applyVideoSize(0, 0, false);
            mVideoClosedCaptionDrawer.setVisibility(GONE);
            super.onSeekingChanged(seeking);
        }

        @Override
        public void onCaptionChanged(int captionId) {
            mVideoClosedCaptionDrawer.setVisibility(VISIBLE);
            super.onCaptionChanged(captionId);
        }

        // With update true, the holder's buffer is also pinned to the new width and height. Either
        // way a layout pass follows, but only when setVideoSize reports a change.
        private void applyVideoSize(int width, int height, boolean update) {
            if (mVideoMeasure.setVideoSize(width, height)) {
                if (update) {
                    TransparentSurfaceView surfaceView = mVideoSurfaceView;
                    if (surfaceView != null) {
                        SurfaceHolder holder = surfaceView.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }

                // The existing layout params are kept; only a new measure and redraw are requested
                // for the surface and caption layers.
                refreshLayout(false, true);
            }
        }

        /**
         * update fixed size base a specified status.
         */
        private void updateFullScreenMeasure(boolean fullScreen) {
            // The only caller here passes false. Example: fixedSize was true, so
            // setSizeFixed(false) returns true, relayout is true, and refreshLayout(true, true)
            // gives both layers MATCH_PARENT centered params. With true the layers would become 1
            // x 1 at the bottom right.
            if (mVideoMeasure.setSizeFixed(fullScreen)) {
                boolean relayout = !fullScreen;

                refreshLayout(true, relayout);
            }
        }
    };

    /**
     * Added to each surface holder in createSurfaceView and removed from the old holder when
     * setupSurfaceView replaces the surface.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLog.isSinkActive()) {
                MediaLog.logInfo(TAG, "Surface created.");
            }
            // The player is given the holder only once the surface exists, so frames have nowhere
            // to go before this call.
            mMediaPlayerManager.bindSurface2(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLog.isSinkActive()) {
                // Logs through the shared buffer, which getStringBuffer has just cleared.
                MediaLog.logInfo(TAG, getStringBuffer().append("Surface fixed size changed: ")
                        .append(width).append(" * ").append(height).append('.'));
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLog.isSinkActive()) {
                MediaLog.logInfo(TAG, "Surface destroyed.");
            }
            // Releases the player's binding when the surface goes away. rebuildSurfaceView, by
            // contrast, unbinds with true before replacing the surface.
            mMediaPlayerManager.unbindSurface2(false);
        }

    };

    public VideoView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * ScreenStateManager must be initialized before onAttachedToWindow calls getInstance.
     * VideoMeasure must exist before the caption drawer, which receives it. No surface view is
     * built here; the first one appears on onBandwidthChanged or rebuildSurfaceView.
     */
    private void initialize(Context context) {
        ScreenStateManager.initialize(context);

        mVideoMeasure = new VideoMeasure();
        mMediaPlayerManager = MediaPlayerManager.createVideo(context);
        // Routes the manager's full-screen reports into onFullScreenChanged and then to the
        // caller's listener.
        bindListener(mMediaPlayerManager, new FullScreenChangedRelay());
        mMediaPlayerManager.setEventListener(mMediaCallback);

        // use a black background if no background is set or the view is not opaque.
        if (getBackground() == null || !isOpaque()) {
            // Fully opaque black, so areas not covered by the video are black.
            setBackgroundColor(0xFF000000);
        }

        // Caption drawer at index 0 and subtitle view at index 1 keep subtitles above captions. A
        // surface view added later at index 0 goes beneath both.
        VideoClosedCaptionDrawer drawer = mVideoClosedCaptionDrawer = createClosedCaption(context, 0);
        mMediaPlayerManager.setClosedCaptionRender(drawer.getRender());

        SubtitleRenderView render = mSubtitleRenderView = createSubtitle(context, 1);
        mMediaPlayerManager.setSubtitleRender(render);
    }

    /**
     * Controllers and advertisements added here, for example from XML, are routed to their
     * setters. Those setters insert the view with super.addView, ignoring the given index and
     * params, so there is no recursion back into this method.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof ControllerLayout) {
            if (mVideoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }

            setVideoController((ControllerLayout) child);
        } else if (child instanceof MediaLoader) {
            if (getAdvertisement() != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }

            setAdvertisement((MediaLoader) child);
        } else if (child instanceof AdvertisementController) {
            if (mAdvertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }

            setAdvertisementController((AdvertisementController) child);
        } else {
            // Any other child is added normally with the caller's index and params.
            super.addView(child, index, params);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs for click handling. Returning true keeps touches from passing to views
        // behind this one, and keeps this view receiving the rest of each gesture.
        super.onTouchEvent(event);
        return true; // always consume the touch event.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set before updateRotationObserver, which requires it to enable rotation tracking.
        mAttached = true;

        if (getParent() != null) {
        }

        // set media enabled base on the screen state, and listen to its changes.
        ScreenStateManager manager = ScreenStateManager.getInstance();
        // The current screen state is read on attach, because changes while detached were not
        // observed.
        mScreenOn = manager.isScreenOn(true);
        innerSetMediaEnabled();
        // The flag keeps repeated attach calls from registering the same receiver twice.
        if (!mScreenStateReceiverRegistered) {
            manager.registerReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }

        updateRotationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so the updateRotationObserver call below disables the observer.
        mAttached = false;

        super.onDetachedFromWindow();

        // Stops screen-state updates while detached; mScreenOn keeps its last value until the next
        // attach.
        if (mScreenStateReceiverRegistered) {
            ScreenStateManager.getInstance().unregisterReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }

        updateRotationObserver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown depends on this view and its ancestors being visible, so any visibility change
        // can enable or disable rotation tracking.
        updateRotationObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Passed to FullScreenManager so it can react when the window regains focus.
        mFullScreenManager.onWindowFocusChanged(hasWindowFocus);
    }

    public void setConfigurator(MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    public void setMediaStrategy(PlayerConfig strategy) {
        mMediaPlayerManager.applyStrategy(strategy);
    }

    public PlayerConfig getMediaStrategy() {
        return mMediaPlayerManager.getStrategy();
    }

    public int getCurrentDecoder() {
        return mMediaPlayerManager.getDecoderType();
    }

    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getPlayer();
    }

    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isActive();
    }

    /**
     * The request is stored and combined with the screen state. Enabling while the screen is off
     * has an effect only if an external media connection is set.
     */
    public void setMediaEnabled(boolean enabled) {
        mRequestedMediaEnabled = enabled;
        innerSetMediaEnabled();
    }

    public void setRequestHeaders(Map<String, String> headers) {
        mMediaPlayerManager.setHeaders(headers);
    }

    public void setRequestTimeout(int connectTimeout, int readTimeout, int operationTimeout) {
        mMediaPlayerManager.setHttpTimeouts(connectTimeout, readTimeout, operationTimeout);
    }

    public void setKeyRedirect(String requestedUrl, String redirectUrl) {
        mMediaPlayerManager.setKeyRedirect(requestedUrl, redirectUrl);
    }

    public void setKeyRedirect(String requestedUrl, byte[] keyData) {
        mMediaPlayerManager.setKeyRedirectData(requestedUrl, keyData);
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mMediaPlayerManager.setDrmCallback(callback);
    }

    public void openMedia(MediaSource request) {
        // Opens the request and starts playing it in one call to the manager.
        mMediaPlayerManager.openAndPlay(request);
    }

    public void restartMedia() {
        mMediaPlayerManager.reload();
    }

    public void resumeMedia() {
        mMediaPlayerManager.play();
    }

    public void pauseMedia() {
        mMediaPlayerManager.pause2();
    }

    @Override
    public void releaseMedia() {
        // Overrides Player; the manager releases its media.
        mMediaPlayerManager.releaseMedia();
    }

    public void seekTo(long ms) {
        mMediaPlayerManager.seekTo2(ms);
    }

    public void toLive() {
        mMediaPlayerManager.goLive();
    }

    public void mute(boolean mute) {
        mMediaPlayerManager.setMuted(mute);
    }

    public boolean isMute() {
        return mMediaPlayerManager.isMuted();
    }

    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying2();
    }

    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering2();
    }

    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaSource getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    public int getDataSourceType() {
        return mMediaPlayerManager.getLiveType();
    }

    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getRequestType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    public TimedKey[] getMultiCDNBytes() {
        return mMediaPlayerManager.getMultiCDNInfo();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mMediaPlayerManager.getMultiCDNBytesString();
    }

    @Override
    public PlayerError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Deprecated
    public void setRestartConditions(int bufferingMask) {
        mMediaPlayerManager.setBitrateMode(bufferingMask);
    }

    public boolean isMbr() {
        return mMediaPlayerManager.hasMultipleBitrates();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    public void setDefaultBandwidth(int bandwidth) {
        // Alias of setDefaultBitrate.
        setDefaultBitrate(bandwidth);
    }

    public void setDefaultBitrate(int bitrate) {
        mMediaPlayerManager.setDefaultBitrate(bitrate);
    }

    @Override
    public int getBandwidth() {
        return mMediaPlayerManager.getBandwidth();
    }

    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        mMediaPlayerManager.setBandwidthRange(minBandwidth, maxBandwidth);
    }

    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.hasMultipleAudio();
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    public void setDefaultLanguage(String language) {
        // Uses no region.
        setDefaultLanguage(language, null);
    }

    public void setDefaultLanguage(String language, String region) {
        mMediaPlayerManager.setDefaultLanguage(language, region);
    }

    public void switchAudioStream(DataType.IdLanguage language) {
        mMediaPlayerManager.switchAudioStream(language);
    }

    public List<DataType.IdLanguage> getSubtitles() {
        return mMediaPlayerManager.getSubtitleStreams();
    }

    public DataType.IdLanguage getCurrentSubtitle() {
        return mMediaPlayerManager.getCurrentSubtitleStream();
    }

    public void switchSubtitle(DataType.IdLanguage language) {
        mMediaPlayerManager.switchSubtitleStream(language);
    }

    public boolean isInDebugMode() {
        return mMediaPlayerManager.isDebugModeEnabled();
    }

    public String getDebugInformation() {
        return mMediaPlayerManager.getPlayerInfoString();
    }

    public void switchDebugMode(boolean enabled) {
        mMediaPlayerManager.setDebugModeEnabled(enabled);
    }

    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getClosedCaptionId();
    }

    public void setDefaultClosedCaption(int captionId) {
        mMediaPlayerManager.setDefaultClosedCaption(captionId);
    }

    public void switchClosedCaption(int captionId) {
        mMediaPlayerManager.selectClosedCaption(captionId);
    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        // The view reacts only when the manager reports the change back through the relay bound in
        // initialize; nothing in this view changes directly.
        mMediaPlayerManager.setFullScreen(fullScreen);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayerManager.setScreenOnWhilePlaying(screenOn);
    }

    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth2();
    }

    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight2();
    }

    public void setPlaybackSpeed(double speed) {
        mMediaPlayerManager.setPlaybackSpeed(speed);
    }

    public double getPlaybackSpeed() {
        return mMediaPlayerManager.getPlaybackSpeed();
    }

    /**
     * Handles the full screen change.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
        // Only with landscape-driven full screen. Example: entering full screen with rotation -1
        // or 1 sets waiting-for-landscape. Later rotations of 1 are ignored, and the first other
        // rotation just clears the wait without calling setFullScreen again.
        if (mFullScreenOnLandscape) {
            if (fullScreen) {
                switch (mScreenRotation) {
                    case -1: // unknown rotation.
                    case 1:
                        // wait until the screen is rotated to the landscape.
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;

                        break;
                    default:
                        break;
                }
            } else {
                // Leaving full screen with rotation already 1 needs no wait. Otherwise the next
                // rotation of 1 only clears the wait instead of toggling full screen.
                if (mScreenRotation != 1) {
                    // wait until the screen is rotated to the portrait.
                    mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                }
            }
        }

        // VideoMeasure learns the mode first, so later measures can apply fill scaling.
        // FullScreenManager then changes the window state.
        mVideoMeasure.setFullScreen2(fullScreen);
        mFullScreenManager.setFullScreen(fullScreen);
    }

    public void setSupportPlayInBackground(boolean support) {
        // Tells the manager whether playback may continue while suspended.
        if (mMediaPlayerManager != null)
            mMediaPlayerManager.setSuspended(support);
    }

    /**
     * setAspectRatioMode2 returns true only in full screen, so relayout is requested only then. In
     * windowed mode the stored mode changes nothing, because fill scaling applies only in full
     * screen.
     */
    public void setAspectRatioMode(int mode) {
        if (mVideoMeasure.setAspectRatioMode2(mode)) {
            refreshLayout(false, true);
        }
    }

    public int getAspectRatioMode() {
        // Returns the mode stored in VideoMeasure, defaulting to fit.
        return mVideoMeasure.getAspectRatioMode2();
    }

    /**
     * To change the video data source as specified media uri, start playing it.
     *
     * @param media a String value indicates the uri of the media.
     */
    public void openMedia(String media) {
        openMedia(new MediaSource(media));
    }

    /**
     * To change the video data source as specified media uri, start playing it.
     *
     * @param media a String value indicates the uri of the media.
     */
    public void openMedia(String media, int dvrWindow) {
        openMedia(new MediaSource(media, dvrWindow));
    }

    public VideoClosedCaptionDrawer.ClosedCaptionConfiguration getClosedCaptionConfigurator() {
        // Returns the caption drawer's configuration object.
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    /**
     * Sets whether the surface view should leave its area to the views under it, so that
     * touch events can be dispatched there.
     *
     * @param support is used to control whether can dispatch touch event to the area under the SurfaceView.
     */
    public void setSupportScrolling(boolean support) {
        // Stored for later surfaces and applied now to the current surface if one exists.
        mSupportScrolling = support;
        if (mVideoSurfaceView != null) {
            mVideoSurfaceView.setTransparentRegion(support);
        }
    }

    /**
     * Set the surface view to be ZOrder Overlay. Some views may be covered by the surface view in some cases.
     *
     * @param zorderMediaOverlay is used to indicate whether a surface view is overlay of its window.
     */
    public void setZOrderMediaOverlay(boolean zorderMediaOverlay) {
        // Only stored. The current surface keeps its Z order until a new one is built.
        mZorderMediaOverlay = zorderMediaOverlay;
    }

    public boolean isZorderMediaOverlay() { return mZorderMediaOverlay; }

    public void setSurfaceViewSecure(boolean mSecureSurfaceView) {
        // Read by createSurfaceView on API 17 and above.
        this.mSurfaceViewSecure = mSecureSurfaceView;
    }

    public void setSurfaceViewRequestFocus(boolean mSurfaceViewRequestFocus) {
        // Read by createSurfaceView for the next surface built.
        this.mSurfaceViewRequestFocus = mSurfaceViewRequestFocus;
    }

    /**
     * The current surface is unbound from the player first, then replaced by one built for the
     * current decoder with the new overlay setting. For a decoder type with no surface, the old
     * view is removed and none replaces it.
     */
    public void rebuildSurfaceView(boolean zorderMediaOverlay) {
        mMediaPlayerManager.unbindSurface2(true);
        setZOrderMediaOverlay(zorderMediaOverlay);
        setupSurfaceView(getCurrentDecoder(), zorderMediaOverlay);
    }

    public TransparentSurfaceView getVideoSurfaceView() {
        return mVideoSurfaceView;
    }

    public void setCallback(PlayerListener callback) {
        // Sets the listener that mMediaCallback forwards every event to after its own handling.
        mMediaCallback.setListener(callback);
    }

    /**
     * Setting the same controller again does nothing, and null removes the current one. The field
     * is assigned before the old controller is unbound and removed, and the new one is bound
     * before it is attached.
     */
    public void setVideoController(ControllerLayout controller) {
        if (mVideoController != controller) {
            final ControllerLayout oldController = mVideoController;
            mVideoController = controller;

            if (oldController != null) {
                // unbind and remove the previous controller.
                oldController.onUnbindVideoView();
                detachVideoController(oldController);
            }

            if (controller != null) {
                controller.onBindVideoView(this);
                attachVideoController(controller);
            }
        }
    }

    public ControllerLayout getVideoController() {
        return mVideoController;
    }

    /**
     * Does nothing when no controller is set.
     */
    protected void showVideoController() {
        ControllerLayout controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses GONE, so the controller also takes no layout space.
     */
    protected void hideVideoController() {
        ControllerLayout controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(GONE);
        }
    }

    /**
     * The method called at detachVideoController should call removeView().
     */
    protected void detachVideoController(ControllerLayout controller) {
        // Overriding subclasses must still remove the controller view themselves.
        removeView(controller);
    }

    /**
     * The method called at attachVideoController should call super.addView().
     */
    protected void attachVideoController(ControllerLayout controller) {
        // the controller always matches the parent.
        LayoutParams layoutParams = generateLayoutParams();

        controller.setLayoutParams(layoutParams);
        // Index -1 puts the controller on top. super.addView skips the routing in this class's
        // addView.
        super.addView(controller, -1, layoutParams);
    }

    public void setFullScreenOnLandscape(boolean enable) {
        // Rotation tracking starts or stops at once, depending also on attachment and visibility.
        mFullScreenOnLandscape = enable;
        updateRotationObserver();
    }

    public void setFullScreenOrientation(int orientation) {
        // Passed to FullScreenManager, which applies it when full screen is entered.
        mFullScreenManager.setFullScreenOrientation(orientation);
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        mFullScreenManager.setSystemUiSupported(supported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isSystemUiEnabled();
    }

    public void setFullScreenSystemUiShown(boolean showSystemUi) {
        mFullScreenManager.setSystemUiShown(showSystemUi);
    }

    /**
     * Null is ignored, and adding the same callback twice keeps one entry.
     */
    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallback callback) {
        if (callback != null) {
            mFullScreenSystemUiCallbacks.add(callback);
        }
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallback callback) {
        // Null is ignored; removing an unknown callback does nothing.
        if (callback != null) {
            mFullScreenSystemUiCallbacks.remove(callback);
        }
    }

    /**
     * Setting the same controller again does nothing, and null removes the current one. A new
     * controller starts GONE, is bound to this view, and is added on top.
     */
    public void setAdvertisementController(AdvertisementController controller) {
        if (mAdvertisementController != controller) {
            final AdvertisementController oldController = mAdvertisementController;
            mAdvertisementController = controller;

            if (oldController != null) {
                // unbind and remove the previous controller.
                oldController.unbindVideoView();
                removeView(oldController);
            }

            if (controller != null) {
                controller.setVisibility(GONE);
                controller.bindVideoView(this);

                ViewGroup.LayoutParams layoutParams = controller.getLayoutParams();
                // FrameLayout params are kept. Any other params are replaced with MATCH_PARENT
                // centered ones, because this layout needs its own params type.
                if (!(layoutParams instanceof LayoutParams)) {
                    layoutParams = generateLayoutParams();
                    controller.setLayoutParams(layoutParams);
                }

                super.addView(controller, -1, layoutParams);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    /**
     * Example: requested true, screen off, no external connection gives false and playback is
     * disabled. Turning the screen back on, or setting a connection before the next state change,
     * gives true. Requested false always gives false.
     */
    private void innerSetMediaEnabled() {
        boolean enabled = mRequestedMediaEnabled && (mScreenOn || isMediaConnectionEnabled());
        mMediaPlayerManager.setPlayEnabled(enabled);
    }

    /**
     * Setup the surface view for the video.
     *
     * @param decoder The current decoder.
     * @param overlay Indicates whether the surface view is overlay.
     */
    private void setupSurfaceView(int decoder, boolean overlay) {
        // Decoder types 1 and 4 get a PUSH_BUFFERS surface, while 2 and 3 get a NORMAL surface in
        // RGBA_8888. Any other type gets no surface, and the old one is still removed.
        Context context = getContext();

        int type = SURFACE_TYPE_NONE;
        int format = SURFACE_FORMAT_NONE;
        switch (decoder) {
            case 1:
            case 4:
                type = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                break;

            case 2:
            case 3:
                type = SurfaceHolder.SURFACE_TYPE_NORMAL;
                format = generateSurfaceFormat(context);
                break;

            default:
                break;
        }

        // release the previous surface view if exists.
        final TransparentSurfaceView oldView = mVideoSurfaceView;
        // The old view is removed and its callback detached before the new one is built, so each
        // holder only ever carries this view's callback while it is in use.
        if (oldView != null) {
            removeView(oldView);
            oldView.getHolder().removeCallback(mSurfaceCallback);
            mVideoSurfaceView = null;
        }

        // After this, mVideoSurfaceView is null for decoders with no surface type, and
        // refreshLayout and setSupportScrolling then skip it.
        if (type != SURFACE_TYPE_NONE) {
            mVideoSurfaceView = createSurfaceView(context, type, format, overlay);
        }
    }

    /**
     * Builds the surface with the current secure, focus, scrolling and overlay settings, registers
     * the holder callback, and returns the view already inserted at child index 0.
     */
    private TransparentSurfaceView createSurfaceView(Context context, int type, int format, boolean overlay) {
        // create new SurfaceView and bind it with the player.
        TransparentSurfaceView view = new TransparentSurfaceView(context, mSurfaceViewRequestFocus);
        // setSecure exists only from API 17, so older devices get no secure flag.
        if (Build.VERSION.SDK_INT >= 17) {
            view.setSecure(mSurfaceViewSecure);
        }

        final LayoutParams layoutParams = generateLayoutParams();

        view.setLayoutParams(layoutParams);

        // set the surface view measurer.
        view.setMeasurer(mVideoMeasure);

        // set the regional opaque state if the client may want to display some views over the video without
        // covering by the surface view.
        view.setTransparentRegion(mSupportScrolling);

        SurfaceHolder holder = view.getHolder();
        // The holder type is set only when the helper reports that the platform needs it.
        if (SurfaceDisplayHelper.isSurfaceTypeRequired()) {
            SurfaceDisplayHelper.setSurfaceType(holder, type);
        }
        // Left at the holder's default format for PUSH_BUFFERS decoders.
        if (format != SURFACE_FORMAT_NONE) {
            holder.setFormat(format);
        }
        holder.addCallback(mSurfaceCallback);

        // Only set when requested. A new view is built each time, so a false value needs no reset.
        if (overlay) {
            view.setZOrderMediaOverlay(true);
        }

        // put surface view at the bottom of the VideoView.
        super.addView(view, 0, layoutParams);

        // The caller stores this in mVideoSurfaceView.
        return view;
    }

    /**
     * Inserted at the given child index; initialize passes 0.
     */
    private VideoClosedCaptionDrawer createClosedCaption(Context context, int index) {
        VideoClosedCaptionDrawer drawer = new VideoClosedCaptionDrawer(context);
        // The drawer reads the same measurer as the surface, so captions follow the video's
        // measured area.
        drawer.setVideoMeasure(mVideoMeasure);

        final LayoutParams layoutParams = generateLayoutParams();

        drawer.setLayoutParams(layoutParams);
        super.addView(drawer, index, layoutParams);

        return drawer;
    }

    private SubtitleRenderView createSubtitle(Context context, int index) {
        // Added at the given index without a measurer, so it fills this view.
        SubtitleRenderView view = new SubtitleRenderView(context);

        final LayoutParams layoutParams = generateLayoutParams();

        view.setLayoutParams(layoutParams);
        super.addView(view, index, layoutParams);

        return view;
    }

    /**
     * Only loaders that are Views are touched. STARTED shows a transparent 1 x 1 view at the
     * bottom right. PREPARED turns it black and makes it fill the view. STOPPED hides it.
     */
    private void refreshAdvertisement(MediaLoader loader, int state) {
        if (loader instanceof View) {
            View view = (View) loader;
            switch (state) {
                case AD_STATE_STARTED:
                    hackLayoutParams(view, false);
                    view.setBackgroundColor(0);
                    view.setVisibility(VISIBLE);
                    // Needed because only the params fields were changed, which does not trigger a
                    // layout by itself.
                    view.requestLayout();

                    break;

                case AD_STATE_PREPARED:
                    view.setBackgroundColor(0xFF000000);
                    hackLayoutParams(view, true);
                    view.requestLayout();

                    break;

                case AD_STATE_STOPPED:
                    view.setVisibility(GONE);
                    break;

                default:
                    break;
            }
        }
    }

    private static int generateSurfaceFormat(Context context) {
        // Returns RGBA_8888 whatever the context.
        return PixelFormat.RGBA_8888;
    }

    private StringBuffer getStringBuffer() {
        // A single buffer is reused and emptied with setLength(0), so callers must finish with it
        // before asking again.
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    @SuppressLint("RtlHardcoded")
    private static void hackLayoutParams(View view, boolean fullScreen) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof LayoutParams) {
                params.width = fullScreen ? LayoutParams.MATCH_PARENT : 1;
                params.height = fullScreen ? LayoutParams.MATCH_PARENT : 1;
                ((LayoutParams) params).gravity = fullScreen ? Gravity.CENTER : Gravity.BOTTOM | Gravity.RIGHT;
            }
        }
    }

    private static LayoutParams generateLayoutParams() {
        // A new object each call, so no two children share one params instance.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    // observe the screen rotation change, and a pending update will be request if the rotation was changed.
    private void updateRotationObserver() {
        // The rotation is reset to unknown, so after reattaching, onFullScreenChanged treats it
        // like rotation 1 until the observer reports a value.
        mScreenRotation = -1;
        ScreenRotationObserver observer = mScreenRotationObserver;
        // Rotation is tracked only with landscape mode on, attached, and shown. Losing any one of
        // these disables the observer but keeps it for reuse.
        if (mFullScreenOnLandscape && mAttached && isShown()) {
            if (observer == null) {
                observer = new ScreenRotationObserver(this);
                mScreenRotationObserver = observer;
            }

            observer.enable();
        } else {
            if (observer != null) {
                observer.disable();
            }
        }
    }

    /**
     * Example: with no wait pending, rotation 1 calls setFullScreen(false) and any other value
     * calls setFullScreen(true). With a wait pending, a matching rotation only clears the wait and
     * a non-matching one is ignored.
     */
    void onScreenRotationChanged(int rotation) {
        mScreenRotation = rotation;
        final boolean fullScreen = rotation != 1;
        if (mWaitingScreenRotation != WAITING_SCREEN_ROTATION_NONE) {
            boolean finish = fullScreen ?
                    mWaitingScreenRotation == WAITING_SCREEN_ROTATION_LANDSCAPE :
                    mWaitingScreenRotation == WAITING_SCREEN_ROTATION_PORTRAIT;

            if (finish) {
                mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }
        } else {
            // Goes through the manager; the change comes back through the relay into
            // onFullScreenChanged.
            setFullScreen(fullScreen);
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener preparedListener) {
        mMediaPlayerManager.setOnPreparedListener(preparedListener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(Id3DataListener id3DataListener) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(id3DataListener);
    }

    @Override
    public void setOnCuePointEventListener(CuePointListener cuePointListener) {
        mMediaPlayerManager.setOnCuePointEventListener(cuePointListener);
    }

    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener codecInformationListener) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(codecInformationListener);
    }

    @Override
    public void setOnCompletionListener(CompletionListener completionListener) {
        mMediaPlayerManager.setOnCompletionListener(completionListener);
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        mMediaPlayerManager.setOnErrorListener(errorListener);
    }

    @Override
    public void setOnRequestRestartListener(RestartListener restartListener) {
        mMediaPlayerManager.setOnRequestRestartListener(restartListener);
    }

    @Override
    public void setOnFullScreenChangedListener(FullScreenListener listener) {
        // Not handed to the manager. The relay bound in initialize calls it after this view has
        // handled the change.
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener adStitcherListener) {
        mMediaPlayerManager.setOnAdStitcherUpdateListener(adStitcherListener);
    }

    public void addOnPositionUpdateListener(PositionListener positionListener) {
        mMediaPlayerManager.addProgressListener(positionListener);
    }

    public void addOnPositionUpdateListener(PositionListener positionListener, long interval) {
        mMediaPlayerManager.addProgressListener(positionListener, interval);
    }

    public void removeOnPositionUpdateListener(PositionListener positionListener) {
        mMediaPlayerManager.removeProgressListener(positionListener);
    }

    public void setMediaConnection(MediaConnection connection) {
        // The play-enabled state is not recomputed here. It updates on the next onStateChanged,
        // screen change or setMediaEnabled call.
        mMediaPlayerManager.setExternalPlayer(connection);
    }

    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.hasExternalPlayer();
    }

    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getExternalPlayer();
    }

    public boolean checkExtraFeatures(int extendFlag) {
        return mMediaPlayerManager.hasExtendFlag(extendFlag);
    }

    public void setAdvertisementMode(int adMode) {
        mMediaPlayerManager.setOpenFlags(adMode);
    }

    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isReopenBlocked();
    }

    public MediaLoader getAdvertisement() {
        // The advertisement is stored in the manager as its playlist player, not in a field of
        // this view.
        return mMediaPlayerManager.getPlaylistPlayer();
    }

    /**
     * The manager gets the new loader before any views change. An old loader that is a View is
     * removed. A new one that is a View gets fresh params, is hidden, and is added on top.
     */
    public void setAdvertisement(MediaLoader advertisement) {
        final MediaLoader old = getAdvertisement();
        if (old != advertisement) {
            mMediaPlayerManager.setPlaylistPlayer(advertisement);
            if (old instanceof View) {
                removeView((View) old);
            }

            if (advertisement instanceof View) {
                View view = (View) advertisement;
                LayoutParams layoutParams = generateLayoutParams();
                view.setLayoutParams(layoutParams);
                refreshAdvertisement(advertisement, AD_STATE_STOPPED);
                super.addView(view, -1, layoutParams);
            }
        }
    }

    public boolean openAdvertisement(Runnable callback) {
        // The manager runs the callback after the playlist and returns the result.
        return mMediaPlayerManager.runAfterPlaylist(callback);
    }

    public void resumeAdvertisement() {
        mMediaPlayerManager.startPlaylist();
    }

    public void pauseAdvertisement() {
        mMediaPlayerManager.pausePlaylist();
    }

    public void setMediaAnalytics(PlayerBinder analytics) {
        mMediaPlayerManager.setAnalyticsProvider(analytics);
    }

    public List<DataType.IdThumbnail> getThumbnails() {
        return mMediaPlayerManager.getThumbnails();
    }

    /**
     * Registers the relay as the manager's only full-screen listener. The caller's listener is
     * kept separately in mOnFullScreenChangedListener.
     */
    private static void bindListener(Player player, FullScreenChangedRelay fullScreenChangedRelay) {
        player.setOnFullScreenChangedListener(fullScreenChangedRelay);
    }

    /**
     * This view's own handling runs before the caller's listener, so the listener sees the measure
     * and window state already updated.
     */
    private class FullScreenChangedRelay implements FullScreenListener {
        @Override
        public void onFullScreenChanged2(boolean fullScreen) {
            onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged2(fullScreen);
            }
        }
    }

    /**
     * With clearParams false, only a new measure and redraw are requested. With true,
     * hackLayoutParams also applies: the fullScreen argument picks MATCH_PARENT centered or 1 x 1
     * bottom-right. Layers that do not exist are skipped.
     */
    private void refreshLayout(boolean clearParams, boolean fullScreen) {
        TransparentSurfaceView surfaceView = mVideoSurfaceView;
        if (surfaceView != null) {
            if (clearParams) {
                hackLayoutParams(surfaceView, fullScreen);
            }
            surfaceView.requestLayout();
            surfaceView.invalidate();
        }

        VideoClosedCaptionDrawer drawer = mVideoClosedCaptionDrawer;
        if (drawer != null) {
            if (clearParams) {
                hackLayoutParams(drawer, fullScreen);
            }
            drawer.requestLayout();
            drawer.invalidate();
        }
    }

    /**
     * Holds the view weakly, so the observer does not keep it reachable. Events that arrive after
     * the view is collected are dropped.
     */
    private static class ScreenRotationObserver extends ScreenOrientationHelper.RotationListener {
        private final WeakReference<VideoView> viewRef;

        ScreenRotationObserver(VideoView view) {
            super(view.getContext());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onRotationChanged(int rotation) {
            VideoView view = viewRef.get();
            if (view != null) {
                view.onScreenRotationChanged(rotation);
            }
        }
    }

    /**
     * Measured size is recomputed only when a setter marked it dirty or the measure specs changed.
     * Otherwise the last result is returned.
     */
    static final class VideoMeasure {
        private int videoWidth;
        private int videoHeight;
        private int measuredWidth;
        private int measuredHeight;
        private int viewWidth;
        private int viewHeight;
        private boolean fullScreen;
        /**
         * Dirty flag set by setters and consumed by the next measure call.
         */
        private boolean sizeChanged;
        /**
         * When true, measure returns 1 x 1 whatever the video size.
         */
        private boolean fixedSize;
        private int aspectRatioMode = ASPECTRATIO_SCALE_ASPECT_FIT;

        /**
         * To update the specified video size.
         * @param width The video width, can be 0.
         * @param height The video height, can be 0.
         * @return true If the size changed.
         */
        boolean setVideoSize(int width, int height) {
            // Example: 1280 x 720 stored and 1280 x 720 given returns false and leaves the flag
            // unset. 0 x 0 given then returns true.
            boolean changed = false;
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;
                sizeChanged = true;
                changed = true;
            }

            return changed;
        }

        /**
         * To set the Aspect Ratio mode, the video may need to re-measure its size in full screen.
         * @param mode The aspect ratio mode.
         * @return true if the video needs to be re-measured.
         */
        boolean setAspectRatioMode2(int mode) {
            // The mode is always stored, but only in full screen is the next measure forced to
            // recompute.
            boolean changed;
            aspectRatioMode = mode;

            if (!fullScreen) {
                changed = false;
            } else {
                sizeChanged = true;
                changed = true;
            }

            return changed;
        }

        int getAspectRatioMode2() {
            return aspectRatioMode;
        }

        /**
         * Update the current status of the video view is fullScreen or not.
         *
         * @param fullScreen is used to indicate the video view is in full screen.
         */
        void setFullScreen2(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        /**
         * To make sure if the video begin to resize or begin not to be resizable.
         *
         * @param fixedSize is used to indicate whether the video need to be resizable or not.
         * @return Whether the fixed state is changed.
         */
        boolean setSizeFixed(boolean fixedSize) {
            // Returns true and marks dirty only when the flag actually flips.
            boolean changed = false;
            if (this.fixedSize != fixedSize) {
                this.fixedSize = fixedSize;
                sizeChanged = true;
                changed = true;
            }

            return changed;
        }

        /**
         * Measure the size of the video.
         *
         * @param widthMeasureSpec The view width measure spec.
         * @param heightMeasureSpec The view height measure spec.
         */
        void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // The dirty flag is read and cleared in one step, so each change causes exactly one
            // recomputation.
            boolean sizeChanged = this.sizeChanged;
            this.sizeChanged = false;

            // The raw measure specs are compared and stored, not resolved sizes. A different spec
            // mode with the same size also counts as a change.
            sizeChanged = sizeChanged
                    || (widthMeasureSpec != this.viewWidth || heightMeasureSpec != this.viewHeight);

            if (sizeChanged) {
                this.viewWidth = widthMeasureSpec;
                this.viewHeight = heightMeasureSpec;

                // Fixed mode ignores video size and view spec entirely.
                if (fixedSize) {
                    // fixed size, set the measured size as (1, 1).
                    measuredWidth = 1;
                    measuredHeight = 1;
                } else {
                    // set the measured size as suggested or actual size.
                    int videoWidth = this.videoWidth;
                    int videoHeight = this.videoHeight;
                    // Uses View.getDefaultSize: under AT_MOST or EXACTLY it takes the spec size,
                    // and under UNSPECIFIED it takes the video size. With a 0 x 0 video this fills
                    // the available space.
                    int viewWidth = getDefaultSize(videoWidth, widthMeasureSpec);
                    int viewHeight = getDefaultSize(videoHeight, heightMeasureSpec);
                    if (videoWidth > 0 && videoHeight > 0) {
                        // Fill scales by the side that leaves no gaps. Example: video 1920 x 1080,
                        // view 1080 x 1080. 1920*1080 is not below 1080*1080, so scale = 1080/1080
                        // = 1 and the result is 1920 x 1080, wider than the view.
                        if (aspectRatioMode == ASPECTRATIO_SCALE_ASPECT_FILL && fullScreen) {
                            float scale;
                            if ((videoWidth * viewHeight) < (viewWidth * videoHeight)) {
                                scale = (float) viewWidth / (float) videoWidth;
                            } else {
                                scale = (float) viewHeight / (float) videoHeight;
                            }
                            viewWidth = Math.round((float) videoWidth * scale);
                            viewHeight = Math.round((float) videoHeight * scale);
                        } else {
                            // Fit shrinks one side to keep the video's ratio. Example: video 1920
                            // x 1080, view 1080 x 1920. 1920*1920 > 1080*1080, so height =
                            // 1080*1080/1920 = 607 with integer division. Equal ratios change
                            // nothing.
                            if ((videoWidth * viewHeight) < (viewWidth * videoHeight)) {
                                viewWidth = (viewHeight * videoWidth) / videoHeight;
                            } else if ((videoWidth * viewHeight) > (viewWidth * videoHeight)) {
                                viewHeight = (viewWidth * videoHeight) / videoWidth;
                            }
                        }
                    }

                    // For a video with no size yet, this is the default size from the spec.
                    measuredWidth = viewWidth;
                    measuredHeight = viewHeight;
                }
            }
        }

        /**
         * Valid only after measure has run; 0 until then.
         */
        int getMeasuredWidth() {
            return measuredWidth;
        }

        int getMeasuredHeight() {
            return measuredHeight;
        }
    }

    /**
     * Called by the FullScreenManager subclass after its own handling. Callbacks are added or
     * removed through addFullScreenSystemUiCallbacks and removeFullScreenSystemUiCallbacks.
     */
    public interface FullScreenSystemUiCallback {
        /**
         * Called when the full screen mode is entered.
         */
        void onEnterFullScreen();

        /**
         * Called when the full screen mode is exited.
         */
        void onExitFullScreen();

        /**
         * The system UI, including the status bar and navigation bar (bottom navigation), show.
         */
        void onSystemUiShown();

        /**
         * The system UI, including the status bar and navigation bar (bottom navigation), hide.
         */
        void onSystemUiHidden();
    }
}
