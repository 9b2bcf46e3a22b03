/*
 * Owns at most one NeuPlayer at a time, together with every setting that must survive replacing
 * it. Setters store a value in a field and push it to the live player if there is one, and open()
 * replays all stored values onto each new player before prepareAsync. Control runs from
 * openAndPlay or reload into open. The engine's prepared callback then sets mPrepared and starts
 * the progress tickers, and releaseMedia or reload tear down through destroyPlayer. Most getters
 * return null or 0 until mPrepared is true, and EngineEvents drops callbacks from a replaced
 * player before fanning the rest out to the forwarding listener, the single-purpose listeners and
 * the tracking listener.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.garlavo.media.control.util.PlayerUtils;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuMediaPlayer;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.SubtitleRenderView;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge between the views and the engine: it opens a {@link MediaSource} on a new
 * {@link NeuPlayer}, drives it, and turns the engine's events into the {@link Player} callbacks,
 * the {@link Player.PlayerListener} events and, when a {@link PlayerBinder} is set, the tracking
 * events. Everything runs on the main thread, where the engine posts its events.
 *
 * <p>Which {@link Player.PlayerListener} event stands for what (the controller hook it drives in
 * brackets): onBandwidthChanged = decoder chosen (VideoView builds the surface);
 * onMediaRequestChanged = media opened [IDLE]; onMediaRequestRemoved = preparing [LOADING];
 * onLiveChanged = resumed [onResume]; onPausedChanged = paused [onPause]; onPositionChanged = seek
 * requested [onSeek]; onStarted = seek to live [onSeekLive]; onStopped = seek done
 * [onSeekCompleted]; onBitratesChanged, onAudioLanguagesChanged, onSubtitleLanguagesChanged,
 * onThumbnailsChanged = lists loaded; onBitrateSelected, onLanguageSelected (audio),
 * onLanguageDeselected (subtitle) = switched; onDroppedFramesChanged = closed captions detected;
 * onCaptionChanged = closed caption selected; onFullScreenStateChanged = debug mode;
 * onAdStitchingChanged = buffering; onStateChanged = outside player connection; onSourceChanged =
 * advertisement loader; onMuteChanged = reset before release [onReset]; onSeekingChanged =
 * released [onRelease].
 *
 * <p>The tracking events: onStart = opened, onPosition = prepared (startup time), onLive =
 * paused, onSeeking = playing (after prepared or paused), onStop = completed, onBuffering(true) =
 * error, onPaused = restarted, onMute = ended, onReset = buffering started, onSeekTo = buffering
 * ended (its time), onBufferedPosition = seek requested (target), onEnd = seek done, onBandwidth =
 * bitrate id in use, onBitrate = bitrate chosen by the user.
 */
public class MediaPlayerManager implements Player {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Tick period in ms, used when no interval or a non-positive one is given.
     */
    private static final long DEFAULT_PROGRESS_INTERVAL = 500;

    /**
     * Static, so enabling logs affects every instance.
     */
    private static boolean sLogEnabled;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null between release and the next open; replaced by a fresh engine on every open.
     */
    private NeuPlayer mPlayer;
    private MediaSource mRequest;
    /**
     * True from the engine's prepared callback until the next destroyPlayer. Because destroyPlayer
     * clears this flag and mPlayer together, a true value implies a player exists, which the
     * getters rely on.
     */
    private boolean mPrepared;
    /**
     * Set by the completion callback. play() then rewinds to 0 instead of starting at the end.
     */
    private boolean mCompleted;
    private boolean mBuffering;
    /**
     * Toggles with each cue event and is true inside a cued part. releaseMedia uses it to tell the
     * ad stitcher listener.
     */
    private boolean mCueOut;
    /**
     * Position to seek to once prepared. seekTo2 updates it before preparation, and
     * getCurrentPosition reports it until then.
     */
    private long mStartPosition;
    /**
     * elapsedRealtime at open, used to report startup time once prepared.
     */
    private long mOpenTime;
    /**
     * Non-null after an error that was not turned into a restart. play() then reloads instead of
     * starting.
     */
    private PlayerError mLastError;

    private MediaConfigurator mConfigurator;
    private PlayerConfig mStrategy;
    private Map<String, String> mHeaders;
    private int[] mHttpTimeouts;
    /**
     * Insertion-ordered, so redirects are replayed on each new player in the order they were set.
     */
    private final Map<String, byte[]> mKeyRedirects = new LinkedHashMap<>();
    private MediaDrmCallback mDrmCallback;
    /**
     * For these int settings, -1 means not set by the caller.
     */
    private int mDefaultBitrate = -1;
    private int mMinBandwidth = -1;
    private int mMaxBandwidth = -1;
    /**
     * The user's chosen bitrate id, or -1 for automatic. It is reapplied after each prepare if the
     * new media offers the same id.
     */
    private int mSelectedBitrateId = -1;
    private String mDefaultLanguage;
    private String mDefaultRegion;
    private int mDefaultClosedCaption = -1;

    private SurfaceHolder mSurfaceHolder;
    private ClosedCaptionRender mClosedCaptionRender;
    private SubtitleRenderView mSubtitleRender;

    private boolean mMuted;
    private boolean mDebugMode;
    private boolean mFullScreen;
    private boolean mScreenOnWhilePlaying;
    private double mPlaybackSpeed = 1.0;
    /**
     * When this is false, playback pauses unless background play is allowed.
     */
    private boolean mPlayEnabled = true;
    private boolean mPlayInBackground;
    /**
     * Marks a pause caused by disabled play, including a prepare while disabled. Only such a pause
     * is resumed when play is enabled again.
     */
    private boolean mPausedByDisable;
    private int mOpenFlags;

    private MediaConnection mExternalPlayer;
    private MediaLoader mPlaylistPlayer;
    /**
     * Whether the advertisement already ran for the current request. Cleared on each openAndPlay
     * and whenever the loader changes.
     */
    private boolean mPlaylistPlayed;

    private PlayerBinder mBinder;
    /**
     * Tracking listener for the current media. Created from mBinder on openAndPlay and dropped on
     * release, so reload keeps the same one.
     */
    private PlayerBinder.BinderListener mBinderListener;

    /**
     * All PlayerListener events go through this one forwarder; setEventListener only changes where
     * it forwards.
     */
    private final Player.ForwardingPlayerListener mEvents = new Player.ForwardingPlayerListener();
    private PreparedListener mPreparedListener;
    private CuePointListener mCuePointListener;
    private Id3DataListener mId3DataListener;
    private CodecInformationListener mCodecInformationListener;
    private CompletionListener mCompletionListener;
    private ErrorListener mErrorListener;
    private RestartListener mRestartListener;
    private FullScreenListener mFullScreenListener;
    private AdStitcherUpdateListener mAdStitcherUpdateListener;

    /**
     * Each listener with its own ticker; the tickers run while a player is prepared.
     */
    private final Map<PositionListener, ProgressTicker> mProgressListeners = new LinkedHashMap<>();

    /**
     * One object implements every engine listener and is registered on each new player.
     */
    private final EngineEvents mEngineEvents = new EngineEvents();

    protected MediaPlayerManager(Context context) {
        // Keeps the application context, so the manager holds no activity.
        mContext = context.getApplicationContext();
    }

    public static MediaPlayerManager createVideo(Context context) {
        return new MediaPlayerManager(context);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    private static void log(String message) {
        if (sLogEnabled) {
            MediaLog.logDebug(TAG, message);
        }
    }

    // region listeners

    public void setEventListener(PlayerListener listener) {
        mEvents.setListener(listener);
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnCuePointEventListener(CuePointListener listener) {
        mCuePointListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(Id3DataListener listener) {
        mId3DataListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(RestartListener listener) {
        mRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(FullScreenListener listener) {
        mFullScreenListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener listener) {
        mAdStitcherUpdateListener = listener;
    }

    /**
     * Adding a listener again replaces its interval.
     */
    public void addProgressListener(PositionListener listener) {
        addProgressListener(listener, DEFAULT_PROGRESS_INTERVAL);
    }

    public void addProgressListener(PositionListener listener, long interval) {
        // Removing first cancels any pending tick of an earlier entry before the new ticker
        // replaces it.
        removeProgressListener(listener);
        ProgressTicker ticker = new ProgressTicker(listener, interval > 0 ? interval : DEFAULT_PROGRESS_INTERVAL);
        mProgressListeners.put(listener, ticker);
        // Before preparation the ticker only waits in the map, and onPrepared starts all
        // registered tickers.
        if (mPrepared) {
            mHandler.postDelayed(ticker, ticker.interval);
        }
    }

    public void removeProgressListener(PositionListener listener) {
        ProgressTicker ticker = mProgressListeners.remove(listener);
        if (ticker != null) {
            mHandler.removeCallbacks(ticker);
        }
    }

    // endregion

    // region surface and renders

    /**
     * 2 (the engine's hardware decoding) or 3 (its software decoding), from the strategy: its
     * decoder when one is named, else hardware within its SDK range.
     */
    public int getDecoderType() {
        PlayerConfig strategy = getStrategy();
        int decoder = strategy != null ? strategy.decoder : 0;
        if (decoder == 2 || decoder == 3) {
            return decoder;
        }
        // With no strategy the answer is hardware. For example, decoder 0 with minSdk 21 and
        // maxSdk 28 on SDK 30 gives 3.
        boolean inRange = strategy == null
                || (Build.VERSION.SDK_INT >= strategy.minSdk && Build.VERSION.SDK_INT <= strategy.maxSdk);
        return inRange ? 2 : 3;
    }

    public void bindSurface2(SurfaceHolder holder) {
        // Stored so a player created later by open() gets the same holder.
        mSurfaceHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    public void unbindSurface2(boolean force) {
        mSurfaceHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }

    public void setClosedCaptionRender(ClosedCaptionRender render) {
        // Only stored: captions reach it through EngineEvents and the progress ticker, not through
        // the engine.
        mClosedCaptionRender = render;
    }

    public void setSubtitleRender(SubtitleRenderView render) {
        mSubtitleRender = render;
        if (mPlayer != null) {
            // Also stored, so the next open() passes the same render to its player.
            mPlayer.setSubtitleStreamDataListener(render);
        }
    }

    // endregion

    // region configuration

    public void setConfigurator(MediaConfigurator configurator) {
        mConfigurator = configurator;
    }

    /**
     * The video settings kept in shared preferences unless another configurator is set.
     */
    @Override
    public MediaConfigurator getConfigurator() {
        if (mConfigurator == null) {
            // Created lazily on first use, then kept.
            mConfigurator = MediaConfigurator.SharedPreferencesConfigurator.forVideo(mContext);
        }
        return mConfigurator;
    }

    public void applyStrategy(PlayerConfig strategy) {
        // Stores strategy.copy() rather than the caller's object; null falls back to the
        // configurator's strategy.
        mStrategy = strategy != null ? strategy.copy() : null;
    }

    /**
     * The strategy applied, else the configurator's.
     */
    public PlayerConfig getStrategy() {
        // May create the default configurator as a side effect.
        return mStrategy != null ? mStrategy : getConfigurator().getStrategy();
    }

    public NeuPlayer getPlayer() {
        return mPlayer;
    }

    public boolean isActive() {
        return mPlayEnabled;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setHttpTimeouts(int connectTimeout, int readTimeout, int operationTimeout) {
        // Stored in the order connect, read, operation; applyHttpTimeouts reorders them for the
        // engine.
        mHttpTimeouts = new int[]{connectTimeout, readTimeout, operationTimeout};
        applyHttpTimeouts();
    }

    public void setKeyRedirect(String requestedUrl, String redirectUrl) {
        // The redirect URL is sent as its UTF-8 bytes; a null URL is stored as null data.
        setKeyRedirectData(requestedUrl, redirectUrl != null ? redirectUrl.getBytes(Charset.forName("UTF-8")) : null);
    }

    public void setKeyRedirectData(String requestedUrl, byte[] keyData) {
        // Stored for replay on every later player. Setting the same requested URL again replaces
        // its data.
        mKeyRedirects.put(requestedUrl, keyData);
        if (mPlayer != null) {
            mPlayer.setKeyRedirect(requestedUrl, keyData);
        }
    }

    public void setDrmCallback(MediaDrmCallback callback) {
        mDrmCallback = callback;
        if (mPlayer != null) {
            mPlayer.setMediaDrmCallback(callback);
        }
    }

    // endregion

    // region transport and state

    /**
     * Releases what plays, then opens the request and starts it once prepared, at the position
     * the request carries ({@link MediaSource#getDuration()}) when there is one.
     */
    public void openAndPlay(MediaSource request) {
        // Any earlier request or player is released first, which also ends the previous tracking
        // session.
        if (mRequest != null || mPlayer != null) {
            releaseMedia();
        }
        mRequest = request;
        mPlaylistPlayed = false;
        mEvents.onMediaRequestChanged(request);
        // A new tracking listener is made per openAndPlay only; reload keeps the existing one.
        if (mBinder != null) {
            mBinderListener = mBinder.bind(this);
            mBinderListener.onStart();
        }
        // A null value starts at 0.
        Long start = request.getDuration();
        open(request, start != null ? start : 0);
    }

    /**
     * Opens the request again at the current position, in the same tracking session.
     */
    public void reload() {
        MediaSource request = mRequest;
        if (request == null) {
            return;
        }
        // Prepared media resumes where it plays; otherwise the pending start is kept. For example,
        // prepared at 42000 ms, the new player seeks to 42000 once prepared.
        long position = mPrepared ? getCurrentPosition() : mStartPosition;
        if (mBinderListener != null) {
            mBinderListener.onPaused(true);
        }
        // Unlike releaseMedia, this keeps mRequest and the tracking listener.
        destroyPlayer();
        open(request, position);
    }

    public void play() {
        if (mPlayer == null || mLastError != null) {
            // With no player, or after an error, play means reopening at the saved position.
            // Playback then starts from onPrepared, not here.
            reload();
        } else if (mPrepared && !mPlayer.isPlaying()) {
            // After completion the player sits paused at the end, so it rewinds before starting.
            if (mCompleted) {
                mCompleted = false;
                mPlayer.seekTo(0);
            }
            mPlayer.start();
            mEvents.onLiveChanged(isLive());
            if (mBinderListener != null) {
                mBinderListener.onSeeking(false);
            }
        }
    }

    public void pause2() {
        // Does nothing before preparation or when already paused.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mEvents.onPausedChanged(true);
            if (mBinderListener != null) {
                mBinderListener.onLive(true);
            }
        }
    }

    @Override
    public void releaseMedia() {
        // Nothing is open, so no release events are sent a second time.
        if (mRequest == null && mPlayer == null) {
            return;
        }
        // Order matters: reset and the end of tracking are reported while the player still exists,
        // then the player is destroyed, and only then is release signalled.
        mEvents.onMuteChanged(false);
        if (mBinderListener != null) {
            mBinderListener.onMute(false);
            mBinderListener.onRelease();
            mBinderListener = null;
        }
        // The ad stitcher listener hears of the release only inside a cued part.
        if (mCueOut && mAdStitcherUpdateListener != null) {
            mAdStitcherUpdateListener.onAdStitcherRelease();
        }
        destroyPlayer();
        mRequest = null;
        mLastError = null;
        mEvents.onSeekingChanged(false);
    }

    public void seekTo2(long position) {
        // Before preparation a seek only moves the start position that onPrepared applies.
        if (!mPrepared) {
            mStartPosition = position;
            return;
        }
        // Seeking clears completion, so play() will not rewind to 0 afterwards.
        mCompleted = false;
        if (mBinderListener != null) {
            mBinderListener.onBufferedPosition(position);
        }
        mEvents.onPositionChanged(position);
        mPlayer.seekTo(position);
    }

    public void goLive() {
        if (isLive()) {
            // The end of the seek range is the live edge. Media that is not live is ignored.
            seekTo2(getSeekRange().endTime);
            mEvents.onStarted();
        }
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        if (mPlayer != null) {
            // Either silent or full volume. onPrepared reapplies mute on each new player.
            float volume = muted ? 0f : 1f;
            mPlayer.setVolume(volume, volume);
        }
    }

    public boolean isMuted() {
        return mMuted;
    }

    public boolean isPlaying2() {
        return mPrepared && mPlayer.isPlaying();
    }

    public boolean isBuffering2() {
        return mBuffering;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    @Override
    public boolean isLive() {
        return mPrepared && mPlayer.isLive();
    }

    @Override
    public MediaSource getMediaRequest() {
        return mRequest;
    }

    /**
     * What plays, in MediaSource's types: 2 live, 1 normal; 0 before it is prepared.
     */
    public int getLiveType() {
        // A prepared live stream gives 2, a prepared file 1, and anything before preparation 0.
        return mPrepared ? (mPlayer.isLive() ? 2 : 1) : 0;
    }

    public int getRequestType() {
        return mRequest != null ? mRequest.getType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mPrepared) {
            long position = mPlayer.getCurrentPosition();
            // Negative engine positions are reported as 0.
            return position >= 0 ? position : 0;
        }
        return mStartPosition;
    }

    @Override
    public int getDuration() {
        // The engine's duration is narrowed to int.
        return mPrepared ? (int) mPlayer.getDuration() : 0;
    }

    public DataType.SeekRange getSeekRange() {
        return mPrepared ? mPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mPrepared ? mPlayer.getPlayerInfo().dropFrameCount : 0;
    }

    /**
     * The bytes of all CDNs in {@link #getMultiCDNInfo()}.
     */
    public long getBytesLoaded() {
        long bytes = 0;
        TimedKey[] segments = getMultiCDNInfo();
        if (segments != null) {
            for (TimedKey segment : segments) {
                if (segment != null) {
                    bytes += segment.timestampMs;
                }
            }
        }
        return bytes;
    }

    public TimedKey[] getMultiCDNInfo() {
        return PlayerUtils.parseSegments(getMultiCDNBytesString());
    }

    /**
     * "cdn,bytes;cdn,bytes"; null, as the engine reports no bytes per CDN.
     */
    @Override
    public String getMultiCDNBytesString() {
        return null;
    }

    @Override
    public PlayerError getLastError() {
        return mLastError;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        // Copied into a new map, so the caller's map is not the engine's own.
        return mPlayer != null ? new HashMap<>(mPlayer.getInformations()) : null;
    }

    // endregion

    // region bitrates

    /**
     * Kept for old callers; the engine restarts by itself.
     */
    @Deprecated
    public void setBitrateMode(int bufferingMask) {
    }

    public boolean hasMultipleBitrates() {
        return mPrepared && mPlayer.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mPrepared ? mPlayer.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        // An engine id missing from the current list gives null.
        return mPrepared ? findBitrate(mPlayer.getBitrateId()) : null;
    }

    public void setDefaultBitrate(int bitrate) {
        mDefaultBitrate = bitrate;
    }

    /**
     * The bits per second of the bitrate in use, 0 when unknown.
     */
    @Override
    public int getBandwidth() {
        // For example, a current bitrate with id 2 and bitrate 1500000 gives 1500000.
        DataType.IdBitrate bitrate = getCurrentBitrate();
        return bitrate != null ? bitrate.bitrate : 0;
    }

    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        // Also stored for later players; open() applies an explicit range only when the max is
        // positive.
        mMinBandwidth = minBandwidth;
        mMaxBandwidth = maxBandwidth;
        if (mPlayer != null) {
            mPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    /**
     * A bitrate of id -1 ({@link Player#NONE}) returns to the automatic choice. The choice is
     * kept in the configurator for the next media.
     */
    public void switchBitrate(DataType.IdBitrate bitrate) {
        // Null counts as automatic, id -1.
        int id = bitrate != null ? bitrate.id : -1;
        mSelectedBitrateId = id;
        // The preference is stored as bits per second, 0 meaning no preference; the id itself
        // lives only in this manager.
        getConfigurator().setPreferredBandwidth(id != -1 ? bitrate.bitrate : 0);
        if (mBinderListener != null) {
            mBinderListener.onBitrate(bitrate);
        }
        // Before preparation, the id is applied in onPrepared if the new media has it.
        if (mPrepared) {
            mPlayer.switchBitrate(id);
        }
    }

    private DataType.IdBitrate findBitrate(int id) {
        List<DataType.IdBitrate> bitrates = getBitrates();
        if (bitrates != null) {
            for (DataType.IdBitrate bitrate : bitrates) {
                if (bitrate.id == id) {
                    return bitrate;
                }
            }
        }
        return null;
    }

    // endregion

    // region audio and subtitles

    public boolean hasMultipleAudio() {
        List<DataType.IdLanguage> streams = getAudioStreams();
        // Null before preparation; a single stream also counts as not multiple.
        return streams != null && streams.size() > 1;
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mPrepared ? mPlayer.getAudioStreams() : null;
    }

    public DataType.IdLanguage getCurrentAudioStream() {
        return mPrepared ? findLanguage(getAudioStreams(), mPlayer.getAudioStreamId()) : null;
    }

    public void setDefaultLanguage(String language, String region) {
        mDefaultLanguage = language;
        mDefaultRegion = region;
    }

    public void switchAudioStream(DataType.IdLanguage language) {
        // Ignored before preparation or for null. The language preference is stored only when the
        // switch is made.
        if (mPrepared && language != null) {
            mPlayer.switchAudioStream(language.id);
            getConfigurator().setPreferredLanguage(language.language, language.name);
            mEvents.onLanguageSelected(language);
        }
    }

    public List<DataType.IdLanguage> getSubtitleStreams() {
        return mPrepared ? mPlayer.getSubtitleStreams() : null;
    }

    public DataType.IdLanguage getCurrentSubtitleStream() {
        return mPrepared ? findLanguage(getSubtitleStreams(), mPlayer.getSubtitleStreamId()) : null;
    }

    public void switchSubtitleStream(DataType.IdLanguage language) {
        if (mPrepared && language != null) {
            mPlayer.switchSubtitleStream(language.id);
            mEvents.onLanguageDeselected(language);
        }
    }

    private static DataType.IdLanguage findLanguage(List<DataType.IdLanguage> languages, int id) {
        if (languages != null) {
            for (DataType.IdLanguage language : languages) {
                if (language.id == id) {
                    return language;
                }
            }
        }
        return null;
    }

    // endregion

    // region debug and closed captions

    public boolean isDebugModeEnabled() {
        return mDebugMode;
    }

    public void setDebugModeEnabled(boolean enabled) {
        // Only a real change notifies.
        if (mDebugMode != enabled) {
            mDebugMode = enabled;
            mEvents.onFullScreenStateChanged(enabled);
        }
    }

    /**
     * A few lines on what plays, for the debug overlay.
     */
    public String getPlayerInfoString() {
        // Null before preparation, when the engine has no info to give.
        if (!mPrepared) {
            return null;
        }
        DataType.PlayerInfo info = mPlayer.getPlayerInfo();
        DataType.IdBitrate bitrate = getCurrentBitrate();
        StringBuilder builder = new StringBuilder();
        builder.append("url: ").append(mRequest != null ? mRequest.getUrl() : null).append('\n');
        builder.append("position: ").append(getCurrentPosition()).append(" / ").append(getDuration())
                .append(isLive() ? " (live)" : "").append('\n');
        builder.append("bitrate: ").append(bitrate != null ? bitrate.bitrate : 0).append('\n');
        builder.append("video: ").append(info.videoWidth).append('x').append(info.videoHeight)
                .append(' ').append(info.videoCodec).append('\n');
        builder.append("frames: ").append(info.displayFrameCount).append(" shown, ")
                .append(info.dropFrameCount).append(" dropped\n");
        builder.append("buffer: ").append(info.bufferingPercent).append("%, ").append(info.bufferLength);
        return builder.toString();
    }

    public boolean hasClosedCaption() {
        return mPrepared && mPlayer.hasClosedCaption();
    }

    public int getClosedCaptionId() {
        return mPrepared ? mPlayer.closedCaptionChannel() : 0;
    }

    public void setDefaultClosedCaption(int captionId) {
        mDefaultClosedCaption = captionId;
    }

    /**
     * 0 turns the captions off. The choice is kept in the configurator for the next media.
     */
    public void selectClosedCaption(int captionId) {
        // The preference is stored even before preparation, for the next media. The engine and
        // render are touched only once prepared.
        getConfigurator().setPreferredClosedCaption(captionId);
        if (mPrepared) {
            mPlayer.selectClosedCaption(captionId);
            if (mClosedCaptionRender != null) {
                // Captions already shown belong to the previous channel.
                mClosedCaptionRender.reset();
            }
            mEvents.onCaptionChanged(captionId);
        }
    }

    // endregion

    // region display and progress

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        // Only a real change notifies.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mFullScreenListener != null) {
                mFullScreenListener.onFullScreenChanged2(fullScreen);
            }
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        if (mPlayer != null) {
            mPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    public int getVideoWidth2() {
        return mPrepared ? mPlayer.getVideoSize().width : 0;
    }

    public int getVideoHeight2() {
        return mPrepared ? mPlayer.getVideoSize().height : 0;
    }

    public void setPlaybackSpeed(double speed) {
        mPlaybackSpeed = speed;
        // Before preparation the speed is only stored. onPrepared applies it when it is not 1.0.
        if (mPrepared) {
            mPlayer.setPlaybackSpeed(speed);
        }
    }

    public double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    /**
     * Whether playback goes on while playing is not enabled (screen off).
     */
    public void setSuspended(boolean playInBackground) {
        // Read when play is disabled and in onPrepared; it does not undo a pause already made.
        mPlayInBackground = playInBackground;
    }

    /**
     * Turning it off pauses what plays (unless it may play in the background); turning it on
     * again resumes what was paused that way.
     */
    public void setPlayEnabled(boolean enabled) {
        if (mPlayEnabled == enabled) {
            return;
        }
        mPlayEnabled = enabled;
        // Disabling while playing, without background play, pauses and remembers it, and enabling
        // then calls play(). A pause the user made sets no flag, so it is not resumed.
        if (!enabled && !mPlayInBackground && isPlaying2()) {
            pause2();
            mPausedByDisable = true;
        } else if (enabled && mPausedByDisable) {
            mPausedByDisable = false;
            play();
        }
    }

    // endregion

    // region outside player and advertisement

    public void setExternalPlayer(MediaConnection connection) {
        // Identity comparison, so setting the same connection again sends nothing.
        if (mExternalPlayer != connection) {
            mExternalPlayer = connection;
            mEvents.onStateChanged(connection, connection != null);
        }
    }

    public boolean hasExternalPlayer() {
        return mExternalPlayer != null;
    }

    public MediaConnection getExternalPlayer() {
        return mExternalPlayer;
    }

    public boolean hasExtendFlag(int flag) {
        // True if any bit of flag is set in the open flags.
        return (mOpenFlags & flag) != 0;
    }

    public void setOpenFlags(int flags) {
        mOpenFlags = flags;
    }

    /**
     * Whether the advertisement of this media has been played, so a reopen does not play it again.
     */
    public boolean isReopenBlocked() {
        return mPlaylistPlayed;
    }

    public MediaLoader getPlaylistPlayer() {
        return mPlaylistPlayer;
    }

    public void setPlaylistPlayer(MediaLoader loader) {
        // Identity check, so the same loader again keeps the played flag.
        if (mPlaylistPlayer != loader) {
            mPlaylistPlayer = loader;
            mPlaylistPlayed = false;
            mEvents.onSourceChanged(loader);
        }
    }

    /**
     * Starts the advertisement for the current media, then runs the callback. Returns false,
     * running nothing, when there is no advertisement or it has been played.
     */
    public boolean runAfterPlaylist(Runnable callback) {
        MediaLoader loader = mPlaylistPlayer;
        if (loader == null || mPlaylistPlayed) {
            return false;
        }
        // Marked before loading, so a second call returns false even if this one fails partway.
        mPlaylistPlayed = true;
        // The loader gets the current request and the current or pending position.
        loader.loadRequest(mRequest, getCurrentPosition());
        loader.prepare();
        if (callback != null) {
            callback.run();
        }
        return true;
    }

    public void startPlaylist() {
        if (mPlaylistPlayer != null) {
            // Prepares the loader again without giving it a new request.
            mPlaylistPlayer.prepare();
        }
    }

    public void pausePlaylist() {
        if (mPlaylistPlayer != null) {
            mPlaylistPlayer.stop();
        }
    }

    // endregion

    // region tracking

    /**
     * The binder is bound to each media opened from now on; a binder it replaces is let go.
     */
    public void setAnalyticsProvider(PlayerBinder binder) {
        // Unhooks the old binder and drops the active tracking listener, so the current media goes
        // untracked until the next openAndPlay.
        if (mBinder != null && mBinder != binder) {
            mBinder.setListener(null);
            mBinderListener = null;
        }
        mBinder = binder;
    }

    public List<DataType.IdThumbnail> getThumbnails() {
        return mPrepared ? mPlayer.getThumbnailStreams() : null;
    }

    // endregion

    // region engine

    private void open(MediaSource request, long startPosition) {
        // Resets per-open state. mRequest and the tracking listener are left alone, so reload
        // stays in the same session.
        mStartPosition = startPosition;
        mOpenTime = SystemClock.elapsedRealtime();
        mPrepared = false;
        mCompleted = false;
        mBuffering = false;
        mLastError = null;

        // Each open builds a fresh engine, and EngineEvents compares against mPlayer to ignore the
        // old one.
        NeuPlayer player = mPlayer = new NeuPlayer();
        player.setOnPreparedListener(mEngineEvents);
        player.setOnVideoSizeChangedListener(mEngineEvents);
        player.setOnSeekRangeChangedListener(mEngineEvents);
        player.setOnBitrateChangedListener(mEngineEvents);
        player.setOnSeekCompleteListener(mEngineEvents);
        player.setOnCompletionListener(mEngineEvents);
        player.setOnClosedCaptionDetectedListener(mEngineEvents);
        player.setOnClosedCaptionTextListener(mEngineEvents);
        player.setOnID3DataStreamListener(mEngineEvents);
        player.setOnCueInOutListener(mEngineEvents);
        player.setOnBufferTimeListener(mEngineEvents);
        player.setOnCodecInformationListener(mEngineEvents);
        player.setOnErrorListener(mEngineEvents);
        player.setOnDrmLicenseListener(mEngineEvents);
        player.setSubtitleStreamDataListener(mSubtitleRender);

        int decoder = getDecoderType();
        // Maps to the engine's decode mode: decoder 3 becomes 2, anything else 1.
        player.setDecodeMode(decoder == 3 ? 2 : 1);
        mEvents.onBandwidthChanged(decoder);

        Map<String, String> headers = new HashMap<>();
        // The built User-Agent is put first, so a User-Agent in the caller's headers replaces it.
        headers.put("User-Agent", PlayerUtils.buildUserAgent(mContext));
        if (mHeaders != null) {
            headers.putAll(mHeaders);
        }
        player.setDataSource(request.getUrl(), sourceType(request), headers);
        // mPlayer already refers to the new player, so the stored timeouts reach it.
        applyHttpTimeouts();
        for (Map.Entry<String, byte[]> redirect : mKeyRedirects.entrySet()) {
            player.setKeyRedirect(redirect.getKey(), redirect.getValue());
        }
        // Set even when null, so each player gets exactly the stored callback.
        player.setMediaDrmCallback(mDrmCallback);
        // Key data comes from the request, so it changes per media, unlike the redirects.
        KeyDataHolder drm = request.getDrm();
        if (drm != null) {
            player.setKeyData(drm.getKeyData());
        }

        MediaConfigurator configurator = getConfigurator();
        // The explicit default wins over the stored preference, and 0 or less means none.
        int bitrate = mDefaultBitrate > 0 ? mDefaultBitrate : configurator.getPreferredBandwidth();
        if (bitrate > 0) {
            player.setDefaultBitrate(bitrate);
        }
        PlayerConfig strategy = getStrategy();
        int softBandwidth = strategy != null ? strategy.softBandwidth : 0;
        // An explicit range needs a positive max; otherwise the strategy's soft bandwidth caps the
        // range from 0. For example, with no max set and softBandwidth 800000, the range is 0 to
        // 800000.
        if (mMaxBandwidth > 0) {
            player.setBandwidthRange(mMinBandwidth, mMaxBandwidth);
        } else if (softBandwidth > 0) {
            player.setBandwidthRange(0, softBandwidth);
        }
        // The region is passed only together with a language and may be null.
        String language = mDefaultLanguage != null ? mDefaultLanguage : configurator.getLanguage();
        if (language != null) {
            player.setDefaultLanguage(language, mDefaultRegion);
        }
        player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
        if (mSurfaceHolder != null) {
            // Attaches a surface a view already bound; otherwise bindSurface2 attaches it later.
            player.setDisplay(mSurfaceHolder);
        }

        log("Opening " + request.getUrl());
        // Announces preparation just before prepareAsync, after which the engine answers through
        // onPrepared or an error callback.
        mEvents.onMediaRequestRemoved(request);
        player.prepareAsync();
    }

    private void destroyPlayer() {
        // Ticks stop before the player goes, so no tick queries a released engine.
        stopProgress();
        NeuPlayer player = mPlayer;
        // Cleared before release, so events the old player still posts fail the player == mPlayer
        // checks.
        mPlayer = null;
        mPrepared = false;
        mBuffering = false;
        mCueOut = false;
        if (player != null) {
            // Caption state is reset because its text came from the released player.
            player.release();
        }
        if (mClosedCaptionRender != null) {
            mClosedCaptionRender.reset();
        }
    }

    private void applyHttpTimeouts() {
        if (mPlayer != null && mHttpTimeouts != null) {
            // The engine takes operation, connect, read in that order. Stored (5000, 10000, 30000)
            // is passed as (30000, 5000, 10000).
            mPlayer.setHttpTimeout(mHttpTimeouts[2], mHttpTimeouts[0], mHttpTimeouts[1]);
        }
    }

    private static DataType.SourceType sourceType(MediaSource request) {
        // Matching ignores case and the query string. For example, a/b.MPD?x=1 gives the path
        // a/b.mpd and maps to DASH.
        String url = request.getUrl() != null ? request.getUrl().toLowerCase() : "";
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        // Request type 3 wins over the extension; DASH and MP4 go by path, RTMP by the start of
        // the whole URL, and anything else is treated as HLS.
        if (request.getType() == 3) {
            return DataType.SourceType.OFFLINE_MP4;
        } else if (path.endsWith(".mpd")) {
            return DataType.SourceType.DASH;
        } else if (url.startsWith("rtmp")) {
            return DataType.SourceType.RTMP;
        } else if (path.endsWith(".mp4")) {
            return DataType.SourceType.MP4;
        }
        return DataType.SourceType.HLS;
    }

    private void startProgress() {
        for (ProgressTicker ticker : mProgressListeners.values()) {
            // Removing first keeps a ticker from being queued twice.
            mHandler.removeCallbacks(ticker);
            mHandler.postDelayed(ticker, ticker.interval);
        }
    }

    private void stopProgress() {
        for (ProgressTicker ticker : mProgressListeners.values()) {
            mHandler.removeCallbacks(ticker);
        }
    }

    private void onPrepared() {
        mPrepared = true;
        NeuPlayer player = mPlayer;
        // An explicit default of 0 or more wins over the stored preference. Only positive channels
        // are selected, since 0 means off.
        int caption = mDefaultClosedCaption >= 0 ? mDefaultClosedCaption : getConfigurator().getClosedCaption();
        if (caption > 0 && player.hasClosedCaption()) {
            player.selectClosedCaption(caption);
        }
        // The user's bitrate is reapplied only if the new media offers that id.
        if (mSelectedBitrateId != -1 && findBitrate(mSelectedBitrateId) != null) {
            player.switchBitrate(mSelectedBitrateId);
        }
        // The pending seek from open() or from seekTo2 before preparation.
        if (mStartPosition > 0) {
            player.seekTo(mStartPosition);
        }
        if (mMuted) {
            player.setVolume(0f, 0f);
        }
        if (mPlaybackSpeed != 1.0) {
            player.setPlaybackSpeed(mPlaybackSpeed);
        }
        // With play disabled and no background play, the player stays paused, and
        // setPlayEnabled(true) will start it.
        if (mPlayEnabled || mPlayInBackground) {
            player.start();
        } else {
            mPausedByDisable = true;
        }

        // Announced after the settings above, so the reported ids reflect the reapplied choices.
        mEvents.onDurationChanged(getDuration());
        mEvents.onBitratesChanged(getBitrates(), mSelectedBitrateId);
        mEvents.onAudioLanguagesChanged(getAudioStreams(), player.getAudioStreamId());
        mEvents.onSubtitleLanguagesChanged(getSubtitleStreams(), player.getSubtitleStreamId());
        List<DataType.IdThumbnail> thumbnails = getThumbnails();
        if (thumbnails != null && !thumbnails.isEmpty()) {
            mEvents.onThumbnailsChanged(thumbnails);
        }
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared2();
        }
        if (mBinderListener != null) {
            // Startup time in ms from open() to prepared. Opened at 1000 and prepared at 3500
            // reports 2500.
            mBinderListener.onPosition(SystemClock.elapsedRealtime() - mOpenTime);
            // Playing is reported only if playback actually started, not when held back by
            // disabled play.
            if (player.isPlaying()) {
                mBinderListener.onSeeking(false);
            }
        }
        startProgress();
    }

    private void onError(int category, int code, String message) {
        PlayerError error = new PlayerError();
        error.what = category;
        error.extra = code;
        error.message = message;
        // The restart point: the playing position when prepared, else the pending start.
        Long position = mPrepared ? getCurrentPosition() : mStartPosition;
        // The restart listener can turn an error into a reload at the same position. No error is
        // then recorded or reported.
        if (mRestartListener != null && mRestartListener.shouldRestart(position)) {
            reload();
            return;
        }
        // Kept so play() reloads; the player is stopped here but not released.
        mLastError = error;
        stopProgress();
        if (mPlayer != null) {
            mPlayer.stop();
        }
        log("Error " + code + ": " + message);
        if (mBinderListener != null) {
            mBinderListener.onBuffering(true);
        }
        if (mErrorListener != null) {
            mErrorListener.onError2(message);
        }
    }

    /**
     * Reports the position to one listener every interval, and moves the captions along.
     */
    private class ProgressTicker implements Runnable {
        final PositionListener listener;
        final long interval;

        ProgressTicker(PositionListener listener, long interval) {
            this.listener = listener;
            this.interval = interval;
        }

        @Override
        public void run() {
            // Once preparation ends the ticker stops rescheduling itself, and startProgress
            // revives it.
            if (mPrepared) {
                long position = getCurrentPosition();
                if (mClosedCaptionRender != null) {
                    mClosedCaptionRender.updatePosition(position);
                }
                listener.onPosition(position);
                // Reposted after each run, so the period is the interval plus the run time.
                mHandler.postDelayed(this, interval);
            }
        }
    }

    /**
     * The engine's events. Each checks that it comes from the player in use, since a released
     * player may still have some posted.
     */
    private class EngineEvents implements NeuMediaPlayer.OnPreparedListener,
            NeuMediaPlayer.OnVideoSizeChangedListener, NeuMediaPlayer.OnSeekRangeChangedListener,
            NeuMediaPlayer.OnBitrateChangedListener, NeuMediaPlayer.OnSeekCompleteListener,
            NeuMediaPlayer.OnCompletionListener, NeuMediaPlayer.OnClosedCaptionDetectedListener,
            NeuMediaPlayer.OnClosedCaptionTextListener, NeuMediaPlayer.OnID3DataStreamListener,
            NeuMediaPlayer.OnCueInOutListener, NeuMediaPlayer.OnBufferTimeListener,
            NeuMediaPlayer.OnCodecInformationListener, NeuMediaPlayer.OnErrorListener,
            NeuMediaPlayer.OnDrmLicenseListener {

        @Override
        public void onPrepared(NeuMediaPlayer player) {
            if (player == mPlayer) {
                MediaPlayerManager.this.onPrepared();
            }
        }

        @Override
        public void onVideoSizeChanged(NeuMediaPlayer player, int width, int height) {
            if (player == mPlayer) {
                mEvents.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSeekRangeChanged(NeuMediaPlayer player, DataType.SeekRange seekRange) {
            if (player == mPlayer) {
                mEvents.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onBitrateChanged(NeuMediaPlayer player, int bitrateId) {
            if (player == mPlayer) {
                // Looked up in the current list; an unknown id gives null and a bandwidth of 0,
                // while tracking still gets the raw id.
                DataType.IdBitrate bitrate = findBitrate(bitrateId);
                mEvents.onBitrateSelected(bitrate);
                mEvents.onLegacyBandwidthChanged(bitrate != null ? bitrate.bitrate : 0);
                if (mBinderListener != null) {
                    mBinderListener.onBandwidth(bitrateId);
                }
            }
        }

        @Override
        public void onSeekComplete(NeuMediaPlayer player, long actualPosition) {
            if (player == mPlayer) {
                mEvents.onStopped();
                if (mBinderListener != null) {
                    mBinderListener.onEnd();
                }
            }
        }

        @Override
        public void onCompletion(NeuMediaPlayer player) {
            // Completion is handled once, until play() or a seek clears mCompleted.
            if (player == mPlayer && !mCompleted) {
                mCompleted = true;
                // Paused so the player stays at the end, from where play() rewinds.
                player.pause();
                if (mBinderListener != null) {
                    mBinderListener.onStop();
                }
                if (mCompletionListener != null) {
                    mCompletionListener.onCompleted();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuMediaPlayer player, boolean hasCC) {
            if (player == mPlayer && hasCC) {
                mEvents.onDroppedFramesChanged(player.closedCaptionChannel());
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuMediaPlayer player, int channelId, boolean hasCCText) {
        }

        @Override
        public void onClosedCaptionText(NeuMediaPlayer player, int channelId, long dtsMs, String text) {
            ClosedCaptionRender render = mClosedCaptionRender;
            if (player == mPlayer && render != null) {
                render.postSample(dtsMs, text);
            }
        }

        @Override
        public void onClosedCaptionReset(NeuMediaPlayer player) {
            ClosedCaptionRender render = mClosedCaptionRender;
            if (player == mPlayer && render != null) {
                render.reset();
            }
        }

        @Override
        public void onID3DataStream(NeuMediaPlayer player, long dtsMs, long sequence, byte[] data, int size) {
            if (player == mPlayer && mId3DataListener != null) {
                mId3DataListener.onId3Data(dtsMs, sequence, data, size);
            }
        }

        /**
         * Cues come in pairs: the first marks the start of the cued part, the next its end.
         */
        @Override
        public void onCueInOut(NeuMediaPlayer player, byte[] data, int size) {
            if (player == mPlayer) {
                // Toggled before notifying, so the listener call matches the new state.
                mCueOut = !mCueOut;
                if (mCuePointListener != null) {
                    if (mCueOut) {
                        mCuePointListener.onCuePointStart();
                    } else {
                        mCuePointListener.onCuePointEnd();
                    }
                }
            }
        }

        @Override
        public void onBufferStart() {
            mBuffering = true;
            mEvents.onAdStitchingChanged(true);
            if (mBinderListener != null) {
                mBinderListener.onReset();
            }
        }

        @Override
        public void onBufferFinish(long bufferTimeMs) {
            mBuffering = false;
            mEvents.onAdStitchingChanged(false);
            if (mBinderListener != null) {
                mBinderListener.onSeekTo(bufferTimeMs);
            }
        }

        @Override
        public void onCodecInformationReady(NeuMediaPlayer player) {
            if (player == mPlayer) {
                Map<String, String> information = getCodecInformation();
                if (mCodecInformationListener != null) {
                    mCodecInformationListener.onCodecInformationReady2(information);
                }
                if (mBinderListener != null) {
                    mBinderListener.onCodecInformation(information);
                }
            }
        }

        @Override
        public boolean onError(NeuMediaPlayer player, int category, int code, String message) {
            if (player == mPlayer) {
                MediaPlayerManager.this.onError(category, code, message);
            }
            // Returns true for every error, including those from a replaced player.
            return true;
        }

        @Override
        public boolean onWarning(NeuMediaPlayer player, String message) {
            log("Warning: " + message);
            return true;
        }

        @Override
        public boolean onDownloadError(NeuMediaPlayer player, DataType.DownloadError error) {
            return false;
        }

        @Override
        public void onDrmLicenseSuccess(NeuMediaPlayer player, String message) {
            log(message);
        }

        @Override
        public void onDrmLicenseFailed(NeuMediaPlayer player, int category, int code, String message) {
            // A failed DRM license is handled like a playback error, including the restart check.
            if (player == mPlayer) {
                MediaPlayerManager.this.onError(category, code, message);
            }
        }
    }

    // endregion
}
