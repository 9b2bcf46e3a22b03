/*
 * Wraps a native playback context (mNativeContext) behind a listener-based player API, and can
 * also run Java audio and video decoders when the native side asks for them. Most control and
 * query methods pass the context straight to a jni_ call. Native events arrive in onEventHandler
 * and are posted as EventHandlerRunnable to mHandler, which updates cached state and calls the
 * registered listeners. The external-codec event creates NeuAudioPlayer and NeuVideoPlayer; after
 * that, native pushes samples into them and they report EOS, errors, sizes and positions back
 * through the callback methods here. A watchdog thread, restarted by start and seekTo, holds
 * native error events back until the buffer has run empty.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garlavo.media.core.drm.DrmInitData;
import com.garlavo.media.core.drm.KeysExpiredException;
import com.garlavo.media.core.drm.MediaDrmCallback;
import com.garlavo.media.core.drm.StreamingDrmSessionManager;
import com.garlavo.media.core.drm.UnsupportedDrmException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the audio player, video player and DRM session callback interfaces itself, so those
 * components report straight back into this object and through it to native.
 */
public class NeuMediaPlayer extends LibNeuPlayer implements NeuAudioPlayer.OnNeuAudioPlayerListener, NeuVideoPlayer.OnNeuVideoPlayerListener,
        StreamingDrmSessionManager.EventListener {

    public static final String TAG = NeuMediaPlayer.class.getSimpleName();

    /**
     * The native context is created here, and every later jni_ call passes it. One native log type
     * is also switched off. mHandler is built in a field initializer with the no-argument Handler
     * constructor, so it binds to the constructing thread's Looper, and every posted event runs on
     * that thread.
     */
    public NeuMediaPlayer() {
        super();
        mNativeContext = createContext();
        LibNeuPlayer.enableLogType(393228, false);
    }

    /**
     * Called by the DRM session manager when keys load; sends a fixed success message and does not
     * pass the key bytes on.
     */
    @Override
    public void onDrmKeysLoaded(byte[] keys) {
        if (null != mDrmLicenseListener) {
            mDrmLicenseListener.onDrmLicenseSuccess(this, "Request DRM Key Success");
        }
    }

    /**
     * Builds a JSON message with "code" and "message" fields: 32001 for KeysExpiredException and
     * 32000 for anything else, with the exception text appended. It is reported under category 4.
     * If building the JSON throws, the plain text is sent instead.
     */
    @Override
    public void onDrmSessionManagerError(Exception e) {
        String msg = "DRM module error - ";
        int code = 32000;
        if (e instanceof KeysExpiredException) {
            msg += "License Expired";
            code = 32001;
        } else {
            msg += e.toString();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            msg = jsonObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (null != mErrorListener) {
            mErrorListener.onError(this, 4, code, msg);
        }
    }

    /**
     * Key removal and restoration need no action in this player.
     */
    @Override
    public void onDrmKeysRemoved() {

    }

    @Override
    public void onDrmKeysRestored() {

    }

    // Native上下文
    private long mNativeContext = 0;

    // 视频播放器
    private NeuVideoPlayer mVideoPlayer = null;

    // 音频播放器
    private NeuAudioPlayer mAudioPlayer = null;

    // 事件回调用Handler
    private Handler mHandler = new Handler();

    // 视频播放窗口
    private Surface mSurface = null;

    // 事件回调
    private OnPreparedListener mPreparedListener = null;

    private OnBufferingUpdateListener mBufferingUpdateListener = null;

    private OnErrorListener mErrorListener = null;
    private OnDrmLicenseListener mDrmLicenseListener = null;

    private OnBitrateChangedListener mBitrateChangedListener = null;

    private OnSeekRangeChangedListener mSeekRangeChangedListener = null;

    private OnSeekCompleteListener mSeekCompleteListener = null;

    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;

    private OnClosedCaptionTextListener mClosedCaptionTextListener = null;

    private OnVideoSizeChangedListener mVideoSizeChangedListener = null;

    private OnCompletionListener mCompletionListener = null;

    private OnID3DataStreamListener mID3DataStreamListener = null;

    private OnCueInOutListener mCueInOutListener = null;

    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;

    private OnSubtitleStreamDataListener mSubtitleStreamDataListener = null;

    private OnBufferTimeListener mBufferTimeListener = null;

    private OnCodecInformationListener mCodecInformationListener = null;

    private OnRenderListener mRenderListener = null;

    // 拖动的范围
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);

    // 是否已经准备
    private boolean mIsPrepared = false;

    // VideoSize
    private DataType.VideoSize mVideoSize = new DataType.VideoSize(0, 0);

    // 是否在播放
    private boolean mIsPlaying = false;

    // PlayerInfo
    private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();

    // MetaDataInfo
    private DataType.MetaDataInfo mMetaDataInfo = new DataType.MetaDataInfo();

    // 播放速度
    private double mPlaybackSpeed = 1.0f;

    // Informations
    private Map<String, String> mInformations = new LinkedHashMap();

    // DRM
    private MediaDrmCallback mDrmCallback = null;
    /**
     * Created by initDrmSessionMgr on mHandlerThread's Looper and handed to both decoders in
     * initVideoPlayer and initAudioPlayer. release closes it and sets it back to null.
     */
    private StreamingDrmSessionManager mDrmSessionManager = null;
    /**
     * Background thread at audio priority that hosts DRM session work. It is started only once and
     * quit in release.
     */
    private HandlerThread mHandlerThread = null;

    // 是否支持外部MediaCodec
    private boolean mVideoCodecExternal = false;
    /**
     * Set from the external-codec event. The audio flag is passed to the audio player on every
     * init, while the video flag decides whether a Java video player is used at all.
     */
    private boolean mAudioCodecExternal = false;
    /**
     * Only ever checked for null. The encrypted-stream event sets both to one-byte arrays, so that
     * the external-codec event opens a DRM session before it sets up the players.
     */
    private byte[] mVideoInitData = null;
    private byte[] mAudioInitData = null;

    /**
     * Per-decoder end-of-stream flags, guarded by this; completion is posted once both are true.
     * With no Java video player, or for audio-only media, the video flag is set directly, so audio
     * EOS alone completes playback.
     */
    private boolean mAudioPlayerEOS = false;
    private boolean mVideoPlayerEOS = false;
    private boolean mMediaHasAudioOnly = false;
    /**
     * Set when completion is posted, so it is posted once although the audio player reports EOS
     * again every 5 ms. seekTo clears it with the EOS flags.
     */
    private boolean mCompletionPosted = false;

    /**
     * Watchdog thread. While it is non-null, the error events are stored instead of reported.
     * start and seekTo replace it, and stop ends it and sets it to null.
     */
    private NeuMediaPlayerThread mNeuMediaPlayerThread = null;
    /**
     * Pending error events keyed by event type and guarded by this. A second event of the same
     * type replaces the earlier params but keeps its place in insertion order. stop and seekTo
     * clear it.
     */
    private Map<Integer, ArrayList<DataType.KeyValue>> mErrorMessage = new LinkedHashMap<Integer, ArrayList<DataType.KeyValue>>();
    /**
     * Optional key set id. It is read only in initDrmSessionMgr, so it must be set before that
     * runs to have any effect.
     */
    private byte[] mKeySetId = null;

    /**
     * Reset the java video player and pass the supported codecs to native
     */
    public void createJavaPlayer() {
        // Drops any current Java video player; only the external-codec event builds a new one. On
        // API 16 and later, with the Java video path enabled, the supported codec list is passed
        // to native.
        mVideoPlayer = null;
        if (Build.VERSION.SDK_INT >= 16) {
            if (LibNeuPlayer.isJavaVideoPlayerEnabled()) {
                jni_setSupportedCodecs(mNativeContext, LibNeuPlayer.getSupportedCodecs());
            }
        }
    }

    /**
     * get library versions and codec informations
     */
    public Map<String, String> getInformations() {
        // The four library versions are refreshed on every call. The same map also collects
        // entries from the codec-information event, so callers see both kinds of data.
        mInformations.put("np_version", jni_getLibraryVersion("neuplayer"));
        mInformations.put("cf_version", jni_getLibraryVersion("colorformat"));
        mInformations.put("pl_version", jni_getLibraryVersion("platform"));
        mInformations.put("ff_version", jni_getLibraryVersion("ffmpeg"));
        return mInformations;
    }

    public void setDecodeMode(int mode) {
        jni_setDecodeMode(mNativeContext, mode);
    }

    /**
     * set cookie manager
     */
    public void setCookieManager(int mode) {
        jni_setCookieManager(mNativeContext, mode);
    }

    /**
     * release cookie manager
     */
    public static void releaseCookieManager(int mode) {
        // Static, so it needs no player instance and no native context, only the mode.
        jni_releaseCookieManager(mode);
    }

    // 设置事件回调
    public void setOnPreparedListener(NeuMediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(NeuMediaPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(NeuMediaPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(NeuMediaPlayer.OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(NeuMediaPlayer.OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(NeuMediaPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(NeuMediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(NeuMediaPlayer.OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(NeuMediaPlayer.OnClosedCaptionTextListener listener) {
        mClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnCueInOutListener(OnCueInOutListener listener) {
        mCueInOutListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mUnKnownTagListener = listener;
    }

    public void setSubtitleStreamDataListener(
            OnSubtitleStreamDataListener listener) {
        this.mSubtitleStreamDataListener = listener;
    }

    public void setOnBufferTimeListener(OnBufferTimeListener listener) {
        mBufferTimeListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    public void setOnErrorListener(NeuMediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnDrmLicenseListener(OnDrmLicenseListener listener) {
        mDrmLicenseListener = listener;
    }

    public void setOnRenderListener(NeuMediaPlayer.OnRenderListener listener) {
        mRenderListener = listener;
    }

    // 设置Http拖动timeout
    public void setHttpTimeout(int seek, int connect, int recv) {
        jni_setHttpTimeout(mNativeContext, seek, connect, recv);
    }

    // 设置Proxy
    public void setHttpProxy(int type, String addr, String auth) {
        jni_setHttpProxy(mNativeContext, type, addr, auth);
    }

    /**
     * Sets the data source (file-path or HTTP URL) to use.
     * sourceType will be HLS.
     *
     * @param path the path of the file, or the http URL of the stream
     */
    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    /**
     * Sets the data source (file-path or HTTP URL) to use.
     * sourceType will be HLS.
     *
     * @param path the path of the file, or the http URL of the stream
     * @param headers HTTP headers
     */
    public void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path, DataType.SourceType.HLS, headers);
    }

    /**
     * Sets the data source (file-path or HTTP URL) to use.
     *
     * @param path the path of the file, or the http URL of the stream
     * @param sourceType source type
     * @param headers HTTP headers
     */
    public void setDataSource(String path, DataType.SourceType sourceType, Map<String, String> headers) {
        int type = 0;
        // The native header list is cleared first, so headers from an earlier source do not carry
        // over. A null map leaves the list empty.
        jni_removeHttpHeaders(mNativeContext);
        if (headers != null) {
            Iterator<String> iter = headers.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = headers.get(key);
                jni_setHttpHeader(mNativeContext, key, val);
            }
        }
        if (sourceType == DataType.SourceType.OFFLINE_MP4) {
            type = 1;
            if (path.startsWith("file://")) {
                path = path.substring(6);
            }
        } else if (sourceType == DataType.SourceType.HLS) {
            type = 2;
        } else if (sourceType == DataType.SourceType.DASH) {
            type = 3;
        } else if (sourceType == DataType.SourceType.RTMP) {
            type = 4;
        } else if (sourceType == DataType.SourceType.MP4) {
            type = 5;
        } else if (sourceType == DataType.SourceType.OTHER) {
            type = 5;
        } else {
            NLog.log(4, "NeuMediaPlayer::setDataSource, fix MIME type here");
            type = 5;
        }
        jni_setDataSource(mNativeContext, path, type);
    }

    /**
     * Set media drm callback, could be null.
     */
    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mDrmCallback = callback;
    }

    /**
     * The handler thread and the Widevine session manager are each created only on the first call
     * and reused afterwards, but open runs on every call. The method always returns true once open
     * returns.
     */
    public boolean initDrmSessionMgr(String drm_url) throws UnsupportedDrmException {
        if (null == mHandlerThread) {
            mHandlerThread = new PriorityHandlerThread("NeuMediaPlayer", Process.THREAD_PRIORITY_AUDIO);
            mHandlerThread.start();
        }
        if (null == mDrmSessionManager) {
            mDrmSessionManager = StreamingDrmSessionManager.newWidevineInstance(mHandlerThread.getLooper(), mDrmCallback, null, mHandler, this);
        }
        if (null != mKeySetId) {
            mDrmSessionManager.setMode(0, mKeySetId);
        }
        // Fixed init data from the embedded string is wrapped as video/mp4 scheme data under the
        // Widevine UUID and opened on the session manager.
        byte[] data = Base64.decode("CAESEIwY+OijG5CQ1Tq3zCiertU=", Base64.DEFAULT);
        DrmInitData.SchemeInitData schemeInitData = new DrmInitData.SchemeInitData("video/mp4", data);
        DrmInitData.Mapped drmInitData = new DrmInitData.Mapped();
        drmInitData.put(StreamingDrmSessionManager.WIDEVINE_UUID, schemeInitData);
        mDrmSessionManager.open(drmInitData);
        return true;
    }

    // Sets the Key Data to use.
    public void setKeyData(DataType.KeyData keyData) {
        // A null keyData is ignored.
        if (keyData != null) {
            jni_setKeyData(mNativeContext, keyData.privateKey, keyData.decryptKey);
        }
    }

    public void setKeySetId(byte[] keySetId) {
        mKeySetId = keySetId;
    }

    // 设置显示窗口
    public void setDisplay(SurfaceHolder sh) {
        // Native gets the new surface first. If prepared with a Java video player, that player is
        // stopped, re-initialised on the new surface and resumed when playing. A null holder
        // leaves the Java video player stopped until a surface is set again.
        mSurface = (null != sh) ? sh.getSurface() : null;
        jni_setVideoSurface(mNativeContext, mSurface);

        if (mIsPrepared && mVideoPlayer != null) {
            mVideoPlayer.stop();
            if (mSurface != null) {
                initVideoPlayer();
                if (isPlaying()) {
                    mVideoPlayer.play();
                }
            }
        }
    }

    /**
     * Same sequence as setDisplay, but takes the Surface directly.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        jni_setVideoSurface(mNativeContext, mSurface);

        if (mIsPrepared && mVideoPlayer != null) {
            mVideoPlayer.stop();
            if (mSurface != null) {
                initVideoPlayer();
                if (isPlaying()) {
                    mVideoPlayer.play();
                }
            }
        }
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    /**
     * 是否开启显示处理, 如果为true, 则不再渲染到Surface，由OnRenderListener接受渲染数据
     */
    public void setHandleRender(boolean handleRender) {
        jni_setHandleRender(mNativeContext, handleRender);
    }

    /**
     * Seek the more precise position.
     */
    public void setPreciseSeek(boolean preciseSeek) {
        jni_setPreciseSeek(mNativeContext, preciseSeek);
    }

    /**
     * 准备
     */
    public void prepareAsync() {
        // Sets a fixed audio output format, forces decode mode 2 on models where inModelBlacklist
        // is true, then starts native preparation. mIsPrepared becomes true as soon as jni_prepare
        // returns, before the prepared event reaches the listener.
        jni_setAudioFormat(mNativeContext, 2, 16, 44100);
        if (inModelBlacklist()) {
            jni_setDecodeMode(mNativeContext, 2);
        }
        jni_prepare(mNativeContext);
        mIsPrepared = true;
    }

    /**
     * Set Bandwidth range
     *
     * @param minBandwidth minimum bandwidth
     * @param maxBandwidth maximum bandwidth
     */
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        jni_setBandwidthRange(mNativeContext, minBandwidth, maxBandwidth);
    }

    /**
     * Set default bitrate to start with
     *
     * @param defbr default bitrate
     */
    public void setDefaultBitrate(int defbr) {
        jni_setDefaultBitrate(mNativeContext, defbr);
    }

    /**
     * Set audio language and region
     *
     * @param lang language
     * @param region region
     */
    public void setDefaultLanguage(String lang, String region) {
        jni_setDefaultLanguage(mNativeContext, lang, region);
    }

    /**
     * 是否有ClosedCaption
     */
    public boolean hasClosedCaption() {
        return jni_hasClosedCaption(mNativeContext);
    }

    /**
     * Select ClosedCaption channel
     */
    public void selectClosedCaption(int channel) {
        jni_selectClosedCaption(mNativeContext, channel);
    }

    /**
     * Get current ClosedCaption channel
     */
    public int closedCaptionChannel() {
        return jni_closedCaptionChannel(mNativeContext);
    }

    /**
     * Get video size
     */
    public DataType.VideoSize getVideoSize() {
        // With a Java video player, the cached size from size-change events is returned without
        // asking native; otherwise native fills mVideoSize. The same object is returned each time.
        if (mVideoPlayer == null) {
            super.getVideoSize(mNativeContext, mVideoSize);
        }
        return mVideoSize;
    }

    /**
     * Get current playing position, in milliseconds
     */
    public long getCurrentPosition() {
        // The native value is divided by 1000, so 2,500,000 gives 2500; any negative native value
        // becomes -1.
        long ms = jni_getCurrentPosition(mNativeContext);
        return (ms < 0) ? -1 : (ms / 1000);
    }

    /**
     * Get duration
     */
    public long getDuration() {
        // Returned exactly as native gives it, with no scaling, unlike getCurrentPosition.
        return jni_getDuration(mNativeContext);
    }

    /**
     * Get SeekRange
     * ref: mSeekRangeChangedListener
     */
    public DataType.SeekRange getSeekRange() {
        // Fills and returns the shared mSeekRange, which the seek-range event also overwrites.
        getSeekRange(mNativeContext, mSeekRange);
        return mSeekRange;
    }

    /**
     * Get all support bitrates
     */
    public List<DataType.IdBitrate> getBitrates() {
        return super.getBitrates(mNativeContext);
    }

    /**
     * Get current bitrates ID
     * ref: mBitrateChangedListener
     */
    public int getBitrateId() {
        return jni_getBitrateId(mNativeContext);
    }

    /**
     * Switch to the new bitrate
     */
    public void switchBitrate(int id) {
        jni_switchBitrate(mNativeContext, id);
    }

    /**
     * Switch to the new Audio stream
     */
    public void switchAudioStream(int id) {
        jni_switchAudioStream(mNativeContext, id);
    }

    /**
     * Switch to the new Subtitle stream
     */
    public void switchSubtitleStream(int id) {
        jni_switchSubtitleStream(mNativeContext, id);
    }

    /**
     * Add a Subtitle stream
     */
    public void addSubtitleStream(String urlAddress, String idLang, String nameLang) {
        jni_addSubtitleStream(mNativeContext, urlAddress, idLang, nameLang);
    }

    /**
     * Get current Audio ID
     */
    public int getAudioStreamId() {
        return jni_getAudioStreamId(mNativeContext);
    }

    /**
     * get current Select Subtitle stream ID.
     */
    public int getSubtitleStreamId() {
        return jni_getSubtitleStreamId(mNativeContext);
    }

    /**
     * Get all support Audio streams
     */
    public List<DataType.IdLanguage> getAudioStreams() {
        return super.getAudioStreams(mNativeContext);
    }

    /**
     * Get all support Subtitle stream
     */
    public List<DataType.IdLanguage> getSubtitleStreams() {
        return super.getSubtitleStreams(mNativeContext);
    }

    /**
     * Get all thumbnail streams
     */
    public List<DataType.IdThumbnail> getThumbnailStreams() {
        return super.getThumbnailStreams(mNativeContext);
    }

    /**
     * Set volume.
     *
     * @param leftVolume value of left channel
     * @param rightVolume value of right channel
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Has no effect until the external-codec event has created the audio player.
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Set key redirect.
     */
    public void setKeyRedirect(String redirectUrl, byte[] key) {
        jni_setKeyRedirect(mNativeContext, redirectUrl, key);
    }

    /**
     * Check if live stream
     */
    public boolean isLive() {
        return jni_isLive(mNativeContext);
    }

    /**
     * Check if mbr stream
     */
    public boolean isMbr() {
        return jni_isMbr(mNativeContext);
    }

    // 开始播放
    public void start() {
        // Decoders are told to play before native play. The watchdog is replaced, waiting for the
        // old one to end first, so error events are held back again from this point on.
        mIsPlaying = true;
        if (mVideoPlayer != null) {
            mVideoPlayer.play();
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.play();
        }

        if (mNeuMediaPlayerThread != null) {
            mNeuMediaPlayerThread.stopAndWait();
            mNeuMediaPlayerThread = null;
        }
        mNeuMediaPlayerThread = new NeuMediaPlayerThread(this);
        mNeuMediaPlayerThread.start();

        jni_play(mNativeContext);
    }

    // 停止播放
    public void stop() {
        // Clearing mIsPrepared stops setDisplay and setSurface from re-initialising video until
        // prepareAsync runs again. Pending errors are dropped after the watchdog ends, so none of
        // them is reported later.
        mIsPlaying = false;
        mIsPrepared = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
        if (mNeuMediaPlayerThread != null) {
            mNeuMediaPlayerThread.stopAndWait();
            mNeuMediaPlayerThread = null;
        }
        synchronized (this) {
            mErrorMessage.clear();
        }
        jni_stop(mNativeContext);
    }

    // 暂停播放
    public void pause() {
        // The watchdog keeps running while paused, so errors stay held until the buffer empties.
        mIsPlaying = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
        jni_pause(mNativeContext);
    }

    // 是否正在播放
    public boolean isPlaying() {
        return mIsPlaying;
    }

    // 是否暂停
    public boolean isPaused() {
        // Reads the audio player's state, so it needs the audio player that the external-codec
        // event creates.
        return mAudioPlayer.isPaused();
    }

    // 是否停止
    public boolean isStopped() {
        return mAudioPlayer.isStopped();
    }

    // 拖动
    public void seekTo(long position) {
        synchronized (this) {
            // Resets EOS tracking under the same lock the EOS callbacks use. For audio-only media
            // the video flag stays true, so audio EOS alone still completes playback.
            if (mMediaHasAudioOnly) {
                mVideoPlayerEOS = true;
            } else {
                mVideoPlayerEOS = false;
            }
            mAudioPlayerEOS = false;
            mCompletionPosted = false;
        }
        // Each existing decoder is stopped and re-initialised; init failures go to mErrorListener.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            initAudioPlayer();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            initVideoPlayer();
        }
        // Errors held from before the seek are dropped. The watchdog is restarted before the
        // native seek, so errors caused by the seek are held until the buffer empties.
        synchronized (this) {
            mErrorMessage.clear();
        }

        if (mNeuMediaPlayerThread != null) {
            mNeuMediaPlayerThread.stopAndWait();
            mNeuMediaPlayerThread = null;
        }
        mNeuMediaPlayerThread = new NeuMediaPlayerThread(this);
        mNeuMediaPlayerThread.start();

        // The position is scaled by 1000 for native, so 2500 becomes 2,500,000. The video decoder
        // thread is started only after the native seek call.
        jni_seekTo(mNativeContext, position * 1000);
        if (mVideoPlayer != null) {
            mVideoPlayer.startThread();
        }
    }

    /**
     * Does nothing without a surface. The current DRM manager, or null, is handed to the video
     * player before init. An init failure is sent as JSON with code 10004 under category 4, or as
     * plain text if the JSON cannot be built.
     */
    private void initVideoPlayer() {
        if (mSurface != null) {
            mVideoPlayer.setSurface(mSurface);
            if (null != mDrmSessionManager) {
                mVideoPlayer.setDrmSessionMgr(mDrmSessionManager);
            } else {
                mVideoPlayer.setDrmSessionMgr(null);
            }
            if (!mVideoPlayer.init()) {
                String message = "VideoDecoder init failed(Video)";
                if (mErrorListener != null) {
                    String newmessage = message;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 10004);
                        jsonObject.put("message", message);
                        newmessage = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mErrorListener.onError(this, 4, 10004, newmessage);
                }
            }
        }
    }

    /**
     * Hands the DRM manager and the external-codec flag to the audio player, then inits it. A
     * failure is reported as code 10001, with the player's last error as the JSON message, or with
     * the fixed text if the JSON cannot be built.
     */
    private void initAudioPlayer() {
        if (null != mDrmSessionManager) {
            mAudioPlayer.setDrmSessionMgr(mDrmSessionManager);
        } else {
            mAudioPlayer.setDrmSessionMgr(null);
        }
        mAudioPlayer.setAudioCodecExternal(mAudioCodecExternal);
        if (!mAudioPlayer.init()) {
            if (mErrorListener != null) {
                String message = mAudioPlayer.getLastError();
                String newmessage = "AudioTrack init failed";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 10001);
                    jsonObject.put("message", message);
                    newmessage = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mErrorListener.onError(this, 4, 10001, newmessage);
            }
        }
    }

    private void drmSessionManager() {
    }

    public void setPlaybackSpeed(double speed) {
        // Any value is stored, but only a positive one reaches the audio player, which must
        // already exist. With zero or a negative value the audio player keeps its old speed, while
        // getPlaybackSpeed returns the new value.
        mPlaybackSpeed = speed;
        if (mPlaybackSpeed > 0) {
            mAudioPlayer.setPlaybackSpeed(mPlaybackSpeed);
        }
    }

    public double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    // 释放
    public void release() {
        // Order matters: stop playback and the watchdog, close DRM, let the DRM thread finish its
        // queued messages, then close and destroy native and zero the handle.
        stop();
        if (mDrmSessionManager != null) {
            mDrmSessionManager.close();
            mDrmSessionManager = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        closeContext(mNativeContext);
        jni_destroy(mNativeContext);
        mNativeContext = 0;
    }

    /**
     * Get MetaDataInfo by time
     */
    public DataType.MetaDataInfo getMetadataInfoByTime(int type, int pid, long position) {
        // Returns the shared mMetaDataInfo when native fills it, otherwise null. The same object
        // is overwritten by later calls.
        if (jni_getMetadataInfoByTime(mNativeContext, type, pid, position, mMetaDataInfo)) {
            return mMetaDataInfo;
        }
        return null;
    }

    /**
     * Get PlayerInfo
     */
    public DataType.PlayerInfo getPlayerInfo() {
        // Native fills the shared object first. With a Java video player, the size, frame counts
        // and codec name are then overwritten from Java state. The watchdog thread also calls this
        // to read bufferLength.
        jni_getPlayerInfo(mNativeContext, mPlayerInfo);
        if (mVideoPlayer != null) {
            mPlayerInfo.videoWidth = mVideoSize.width;
            mPlayerInfo.videoHeight = mVideoSize.height;
            mPlayerInfo.displayFrameCount = mVideoPlayer.getDisplayFrameCount();
            mPlayerInfo.dropFrameCount = mVideoPlayer.getDropFrameCount();
            mPlayerInfo.videoCodec = "MediaCodec";
        }
        return mPlayerInfo;
    }

    public Bitmap getDisplayFrame() {
        // Native writes width into size[0] and height into size[1] and returns ARGB pixels. A null
        // buffer gives a null bitmap.
        int[] size = new int[2];
        int[] buffer = jni_getDisplayFrame(mNativeContext, size);
        if (buffer != null) {
            Bitmap bitmap = Bitmap.createBitmap(buffer, size[0], size[1], Bitmap.Config.ARGB_8888);
            return bitmap;
        }
        return null;
    }

    /**
     * An existing video player is always stopped. A new or reused player is initialised, and its
     * thread started, only when native asked for external video decoding.
     */
    private void onEventExternalVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }

        if (!mVideoCodecExternal) {
            return;
        }

        if (mVideoPlayer == null) {
            mVideoPlayer = new NeuVideoPlayer(this.mHandler);
            mVideoPlayer.setListener(this);
        }
        initVideoPlayer();

        if (mVideoPlayer != null) {
            mVideoPlayer.startThread();
        }
    }

    /**
     * Unlike video, an audio player is created or re-initialised whatever the external audio flag
     * is; the flag is only passed on in initAudioPlayer.
     */
    private void onEventExternalAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }

        if (mAudioPlayer == null) {
            mAudioPlayer = new NeuAudioPlayer(this.mHandler);
            mAudioPlayer.setListener(this);
        }
        initAudioPlayer();
    }

    /**
     * Carries one native or decoder event to mHandler's thread. mType selects the case, mParams
     * holds string key-value pairs, and mForced marks a replay from the watchdog.
     */
    private class EventHandlerRunnable implements Runnable {
        private NeuMediaPlayer mPlayer = null;
        private int mType = 0;
        private ArrayList<DataType.KeyValue> mParams = null;
        private boolean mForced = false;

        public EventHandlerRunnable(NeuMediaPlayer player, int type, ArrayList<DataType.KeyValue> params, boolean forced) {
            mPlayer = player;
            mType = type;
            mParams = params;
            mForced = forced;
        }

        @Override
        public void run() {
            switch (mType) {

                // prepared
                case 268828673:
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mPlayer);
                    }
                    break;

                // video size changed
                case 393224:
                    // Missing keys leave 0. mVideoSize, which getVideoSize returns while a Java
                    // video player exists, is updated here inside the listener check.
                    if (mVideoSizeChangedListener != null) {
                        String key = "width";
                        String valueWidth = Util.findKeyValue(mParams, key);
                        int width = 0;
                        if (!valueWidth.isEmpty()) {
                            width = Util.String2int(valueWidth);
                        }

                        key = "height";
                        String valueHeight = Util.findKeyValue(mParams, key);
                        int height = 0;
                        if (!valueHeight.isEmpty()) {
                            height = Util.String2int(valueHeight);
                        }

                        mVideoSize.setVideoSize(width, height);
                        mVideoSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
                    }
                    break;

                // seek range changed
                case 393225:
                    // For example, start 12,000,000 and end 60,000,000 become 12,000 and 60,000.
                    // Missing keys stay 0.
                    if (mSeekRangeChangedListener != null) {
                        String key = "start";
                        String valueStart = Util.findKeyValue(mParams, key);
                        long start = 0;
                        if (!valueStart.isEmpty()) {
                            start = Util.String2long(valueStart);
                            // to milliseconds
                            start /= 1000;
                        }

                        key = "end";
                        String valueEnd = Util.findKeyValue(mParams, key);
                        long end = 0;
                        if (!valueEnd.isEmpty()) {
                            end = Util.String2long(valueEnd);
                            // to milliseconds
                            end /= 1000;
                        }

                        mSeekRange.setSeekRange(start, end);
                        mSeekRangeChangedListener.onSeekRangeChanged(mPlayer, mSeekRange);
                    }
                    break;

                // bitrate changed
                case 393226:
                    // The value is -1 when the event carries no bitrateId.
                    if (mBitrateChangedListener != null) {
                        String key = "bitrateId";
                        String valueBitrateId = Util.findKeyValue(mParams, key);
                        int bitrateId = -1;
                        if (!valueBitrateId.isEmpty()) {
                            bitrateId = Util.String2int(valueBitrateId);
                        }
                        mBitrateChangedListener.onBitrateChanged(mPlayer, bitrateId);
                    }
                    break;

                // seek complete
                case 393227:
                    // Captions are reset before the seek listener runs. actualPosition is passed
                    // unscaled, or -1 if absent. start() runs again only when a seek listener is
                    // set and playback is on, and that also restarts the watchdog.
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionReset(mPlayer);
                    }
                    if (mSeekCompleteListener != null) {
                        String key = "actualPosition";
                        String valueActualPosition = Util.findKeyValue(mParams, key);
                        long actualPosition = -1;
                        if (!valueActualPosition.isEmpty()) {
                            actualPosition = Util.String2long(valueActualPosition);
                        }

                        mSeekCompleteListener.onSeekComplete(mPlayer, actualPosition);
                        if (mIsPlaying) {
                            start();
                        }
                    }
                    break;

                // closed caption found
                case 393228:
                    // Two independent callbacks: a plain detected flag when hasClosedCaption is
                    // present, and a per-channel one when hasClosedCaptionChannel is present.
                    if (mClosedCaptionDetectedListener != null) {
                        String key = "hasClosedCaption";
                        String strhasClosedCaption = Util.findKeyValue(mParams, key);
                        if (!strhasClosedCaption.isEmpty()) {
                            boolean hasCC = Util.String2bool(strhasClosedCaption);
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, hasCC);
                        }
                        key = "hasClosedCaptionChannel";
                        String strhasClosedCaptionChannel = Util.findKeyValue(mParams, key);
                        if (!strhasClosedCaptionChannel.isEmpty()) {
                            key = "hasClosedCaptionText";
                            String strhasClosedCaptionText = Util.findKeyValue(mParams, key);
                            boolean hasCCText = Util.String2bool(strhasClosedCaptionText);
                            key = "ClosedCaptionChannel";
                            String strhasClosedCaptionClosedCaptionChannel = Util.findKeyValue(mParams, key);
                            int chancelId = Util.String2int(strhasClosedCaptionClosedCaptionChannel);
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, chancelId, hasCCText);
                        }
                    }
                    break;

                // buffering percent update
                case 393229:
                    // The percent is stored in mPlayerInfo whether or not a listener is set.
                    String key = "info_bufferingPercent";
                    String strBufferingPercent = Util.findKeyValue(mParams, key);
                    if (!strBufferingPercent.isEmpty()) {
                        mPlayerInfo.bufferingPercent = Util.String2int(strBufferingPercent);
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mPlayer, mPlayerInfo.bufferingPercent);
                        }
                    }
                    break;

                // timed data stream (ID3, cue in/out)
                case 393231:
                    // Codec 30002 goes to the ID3 listener, with dts divided by 1000 and the hex
                    // data decoded to bytes; 30003 goes to the cue listener. Other codecs are
                    // ignored.
                    String codec = Util.findKeyValue(mParams, "codec");
                    if (!codec.isEmpty()) {
                        int codecID = Util.String2int(codec);
                        if (codecID == 30002) {
                            if (mID3DataStreamListener != null) {

                                long dts = Util.String2long(Util.findKeyValue(mParams, "dts")) / 1000;
                                long sequence = Util.String2long(Util.findKeyValue(mParams, "sequence"));
                                byte[] data = Util.fromHexString(Util.findKeyValue(mParams, "data"));

                                mID3DataStreamListener.onID3DataStream(mPlayer, dts, sequence, data, data.length);
                            }
                        } else if (codecID == 30003) {
                            if (null != mCueInOutListener) {
                                byte[] data = Util.fromHexString(Util.findKeyValue(mParams, "data"));

                                mCueInOutListener.onCueInOut(mPlayer, data, data.length);
                            }
                        }
                    }
                    break;

                // errors, held back while the watchdog thread runs
                case 393260:
                    // Reported now when replayed by the watchdog or when no watchdog exists;
                    // otherwise stored in mErrorMessage for the watchdog. The code comes from the
                    // message's JSON "code" field, and is 0 if the message cannot be parsed that
                    // way.
                    if ((mForced) || (mNeuMediaPlayerThread == null)) {
                        if (mErrorListener != null) {
                            String message = Util.findKeyValue(mParams, "message");
                            int code = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                code = jsonObject.getInt("code");
                            } catch (Exception e) {
                                code = 0;
                            }
                            mErrorListener.onError(mPlayer, 4, code, message);
                        }
                    } else {
                        synchronized (NeuMediaPlayer.this) {
                            mErrorMessage.put(mType, mParams);
                        }
                    }
                    break;

                case 393261:
                    // Same hold-or-report logic as the case above.
                    if ((mForced) || (mNeuMediaPlayerThread == null)) {
                        if (mErrorListener != null) {
                            String message = Util.findKeyValue(mParams, "message");
                            int code = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                code = jsonObject.getInt("code");
                            } catch (Exception e) {
                                code = 0;
                            }
                            mErrorListener.onError(mPlayer, 4, code, message);
                        }
                    } else {
                        synchronized (NeuMediaPlayer.this) {
                            mErrorMessage.put(mType, mParams);
                        }
                    }
                    break;

                case 393262:
                    // Same hold-or-report logic as the first error case.
                    if ((mForced) || (mNeuMediaPlayerThread == null)) {
                        if (mErrorListener != null) {
                            String message = Util.findKeyValue(mParams, "message");
                            int code = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                code = jsonObject.getInt("code");
                            } catch (Exception e) {
                                code = 0;
                            }
                            mErrorListener.onError(mPlayer, 4, code, message);
                        }
                    } else {
                        synchronized (NeuMediaPlayer.this) {
                            mErrorMessage.put(mType, mParams);
                        }
                    }
                    break;

                // warnings
                case 393257:
                    // Warnings are never held back, and only the message text is passed.
                    if (mErrorListener != null) {
                        String message = Util.findKeyValue(mParams, "message");
                        mErrorListener.onWarning(mPlayer, message);
                    }
                    break;

                case 393258:
                    if (mErrorListener != null) {
                        String message = Util.findKeyValue(mParams, "message");
                        mErrorListener.onWarning(mPlayer, message);
                    }
                    break;

                case 393259:
                    if (mErrorListener != null) {
                        String message = Util.findKeyValue(mParams, "message");
                        mErrorListener.onWarning(mPlayer, message);
                    }
                    break;

                // buffer time start
                case 393264:
                    if (null != mBufferTimeListener) {
                        mBufferTimeListener.onBufferStart();
                    }
                    break;

                // buffer time finish
                case 393265:
                    // The value is 0 when BufferTimeMs is absent.
                    long bufferTime = 0;
                    String strBufferTimeMs = Util.findKeyValue(mParams, "BufferTimeMs");
                    if (!strBufferTimeMs.isEmpty()) {
                        bufferTime = Util.String2long(strBufferTimeMs);
                    }
                    if (null != mBufferTimeListener) {
                        mBufferTimeListener.onBufferFinish(bufferTime);
                    }
                    break;

                // unknown tag
                case 393232:
                    // Tag values sit under the keys "0", "1", and so on up to tagCount minus 1;
                    // for tagCount 2, keys "0" and "1" are read. The tag is built even when no
                    // listener is set.
                    DataType.UnKnownTag tag = new DataType.UnKnownTag();
                    tag.sequenceIndex = Util.String2long(Util.findKeyValue(mParams, "sequenceIndex"));
                    int tagCount = Util.String2int(Util.findKeyValue(mParams, "tagCount"));
                    for (int i = 0; i < tagCount; i++) {
                        String index = i + "";
                        String value = Util.findKeyValue(mParams, index);
                        tag.tags.add(value);
                    }

                    if (mUnKnownTagListener != null) {
                        mUnKnownTagListener.onUnknownTag(tag);
                    }
                    break;

                // codec information
                case 393233:
                    // Stored in the same map that getInformations returns.
                    mInformations.put("omx_codec_name", Util.findKeyValue(mParams, "omx_codec_name"));
                    mInformations.put("omx_color_format", Util.findKeyValue(mParams, "omx_color_format"));
                    mInformations.put("omx_decoded_info", Util.findKeyValue(mParams, "omx_decoded_info"));
                    if (mCodecInformationListener != null) {
                        mCodecInformationListener.onCodecInformationReady(mPlayer);
                    }
                    break;

                // Handled as another warning.
                case 393263:
                    if (mErrorListener != null) {
                        String message = Util.findKeyValue(mParams, "message");
                        mErrorListener.onWarning(mPlayer, message);
                    }
                    break;


                // encrypted stream detected
                case 393251: {
                    // The one-byte arrays serve only as non-null markers for the external-codec
                    // case.
                    mVideoInitData = new byte[1];
                    mAudioInitData = new byte[1];
                    break;
                }

                // external codec
                case 393249: {
                    // Flags are read first because the player setup below depends on them. A DRM
                    // session is opened before the players are set up, so they receive the manager
                    // in init. An UnsupportedDrmException is only printed, and the players are
                    // still set up.
                    String strExternalVideo = Util.findKeyValue(mParams, "external_video_decoder");
                    mVideoCodecExternal = Util.String2bool(strExternalVideo);
                    String strExternalAudio = Util.findKeyValue(mParams, "external_audio_decoder");
                    mAudioCodecExternal = Util.String2bool(strExternalAudio);

                    if (mVideoInitData != null || mAudioInitData != null) {
                        if (Util.SDK_INT >= 18) {
                            drmSessionManager();
                        }
                        try {
                            initDrmSessionMgr("");
                        } catch (UnsupportedDrmException e) {
                            e.printStackTrace();
                        }
                    }

                    onEventExternalVideoPlayer();
                    onEventExternalAudioPlayer();

                    break;
                }

                // source end of stream
                case 393248:
                    // Without a Java video player nothing else sets the video EOS flag, so it is
                    // set here.
                    if (mAudioPlayer != null) {
                        mAudioPlayer.setSourceEOS(true);
                    }
                    if (mVideoPlayer != null) {
                        mVideoPlayer.setSourceEOS(true);
                    } else {
                        mVideoPlayerEOS = true;
                    }
                    break;

                // audio only media
                case 393252:
                    // Both flags are set together under the lock, so seekTo and the EOS callbacks
                    // see a consistent pair.
                    if (Util.String2bool(Util.findKeyValue(mParams, "IsAudioOnly"))) {
                        synchronized (NeuMediaPlayer.this) {
                            mMediaHasAudioOnly = true;
                            mVideoPlayerEOS = true;
                        }
                    }
                    break;

                // PCM resample end
                case 393256:
                    if (mAudioPlayer != null) {
                        mAudioPlayer.setPCMResampleEnd();
                    }
                    break;

                // java video player error
                case 454655:
                    // errorCode arrives as text from onNeuVideoPlayerError and is parsed back into
                    // a number.
                    if (mErrorListener != null) {
                        int errorCode = Util.String2int(Util.findKeyValue(mParams, "errorCode"));
                        String detail = Util.findKeyValue(mParams, "detail");
                        mErrorListener.onError(mPlayer, 4, errorCode, detail);
                    }
                    break;

                // completion
                case 393250:
                    // Posted only from the EOS callbacks, which allow it once until the next
                    // seekTo.
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mPlayer);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onEventHandler(int type, ArrayList<DataType.KeyValue> params) {
        // Caption text events carrying ClosedCaptionDTS are delivered at once, on the calling
        // thread, and are not posted; their dts is divided by 1000, so 5,000,000 arrives as 5000.
        // Every other event, including caption events without DTS or with no text listener, is
        // posted to mHandler.
        boolean ccEvent = false;
        if (type == 393228) {
            if (null != mClosedCaptionTextListener) {
                String dts = Util.findKeyValue(params, "ClosedCaptionDTS");
                if (!dts.isEmpty()) {
                    ccEvent = true;

                    int channel = Util.String2int(Util.findKeyValue(params, "ClosedCaptionChannel"));
                    long dts2 = Util.String2long(Util.findKeyValue(params, "ClosedCaptionDTS"));
                    String text = Util.findKeyValue(params, "ClosedCaptionText");
                    mClosedCaptionTextListener.onClosedCaptionText(this, channel, (dts2 / 1000), text);
                }
            }
        }
        if (!ccEvent) {
            mHandler.post(new EventHandlerRunnable(this, type, params, false));
        }
    }

    @Override
    public int onNeuAudioPlayerReadAudioSample(int streamId) {
        // Passes the audio player's request for a sample straight to native with this player's
        // context.
        return jni_readAudioSample(mNativeContext, streamId);
    }

    @Override
    public void onNeuAudioPlayerUpdatePosition(long timeUs, long listenMs) {
        // Passes the audio player's position values on to native unchanged.
        jni_updatePlayerPosition(mNativeContext, timeUs, listenMs);
    }

    @Override
    public int onNeuAudioPlayerReadPCMAudioSample(byte[] output) {
        return jni_readPCMAudioSample(mNativeContext, output);
    }

    @Override
    public void onNeuAudioPlayerWritePCMAudioSample(byte[] buffer, int bufferSize, long timestampUs, int sampleRate, int channelNumber, int reserved0, boolean reserved1,
                                                    boolean reserved2) {
        jni_writePCMAudioSample(mNativeContext, buffer, bufferSize, timestampUs, sampleRate, channelNumber, reserved0, reserved1, reserved2);
    }

    @Override
    public void onAudioError(int error, String message) {
        if (mErrorListener != null) {
            mErrorListener.onError(this, 4, error, message);
        }
    }

    @Override
    public void onAudioException(Exception e) {
        // Audio decoder exceptions are wrapped as JSON with code 53001, the same code used for
        // video decoder exceptions.
        final String errMsgPrefix = "Decode error - MediaCodec(Audio) Error , ";
        String msg = errMsgPrefix + e.toString();
        int code = 53001;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            msg = jsonObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (null != mErrorListener) {
            mErrorListener.onError(this, 4, code, msg);
        }
    }

    @Override
    public void onAudioPlayerEOS() {
        boolean playEOS = false;
        // Each decoder sets its own flag, and whichever finishes second posts completion, once.
        // The params are null, which the completion case never reads.
        synchronized (this) {
            mAudioPlayerEOS = true;
            if (mVideoPlayerEOS && mAudioPlayerEOS && !mCompletionPosted) {
                mCompletionPosted = true;
                playEOS = true;
            }
        }
        // The event is sent after leaving the lock; onEventHandler then posts it to mHandler.
        if (playEOS) {
            onEventHandler(393250, null);
        }
    }

    @Override
    public void onVideoPlayerEOS() {
        // Mirror of onAudioPlayerEOS for the video decoder.
        boolean playEOS = false;
        synchronized (this) {
            mVideoPlayerEOS = true;
            if (mVideoPlayerEOS && mAudioPlayerEOS && !mCompletionPosted) {
                mCompletionPosted = true;
                playEOS = true;
            }
        }
        if (playEOS) {
            onEventHandler(393250, null);
        }
    }

    @Override
    public void onVideoError(int error, String message) {
        if (mErrorListener != null) {
            mErrorListener.onError(this, 4, error, message);
        }
    }

    @Override
    public void onVideoException(Exception e) {
        // Video decoder exceptions get the same JSON wrapping and code 53001 as audio ones.
        final String errMsgPrefix = "Decode error - MediaCodec(Video) Error , ";
        String msg = errMsgPrefix + e.toString();
        int code = 53001;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            msg = jsonObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (null != mErrorListener) {
            mErrorListener.onError(this, 4, code, msg);
        }
    }

    @Override
    protected void onVideoRenderHandler(long timeUs, int width, int height, int stride, int[] buffer) {
        // Forwarded on the calling thread, not through mHandler.
        if (null != mRenderListener) {
            mRenderListener.onVideoRender(this, timeUs, width, height, stride, buffer);
        }
    }

    @Override
    protected void onAudioRenderHandler(long timeUs, int rate, int channel, byte[] buffer) {
        if (null != mRenderListener) {
            mRenderListener.onAudioRender(this, timeUs, rate, channel, buffer);
        }
    }

    @Override
    public int onNeuVideoPlayerReadVideoSample(int streamId) {
        return jni_readVideoSample(mNativeContext, streamId);
    }

    @Override
    public long onNeuVideoPlayerGetPlayingPosition() {
        return jni_getPlayingPosition(mNativeContext);
    }

    @Override
    public void onNeuVideoPlayerVideoSizeChanged(int width, int height) {
        // Goes through the same size-change case as native events, so mVideoSize and the listener
        // are updated on mHandler's thread.
        ArrayList<DataType.KeyValue> params = new ArrayList();
        params.add(new DataType.KeyValue("width", String.valueOf(width)));
        params.add(new DataType.KeyValue("height", String.valueOf(height)));

        mHandler.post(new EventHandlerRunnable(this, 393224, params, false));
    }

    @Override
    protected void onVideoSampleHandler(int streamId, int codecId, long dts, long pts, int width, int height, boolean key, byte[] buffer, int size, byte[] info, int infoSize) {
        // Samples are dropped while no Java video player exists.
        if (null != mVideoPlayer) {
            mVideoPlayer.pushStreamSample(streamId, codecId, dts, pts, width, height, key, buffer, size, info, infoSize);
        }
    }

    @Override
    protected void onAudioSampleHandler(int streamId, int codecId, long timeUs, byte[] buffer, int size, byte[] info, int infoSize) {
        // Samples are dropped while no Java audio player exists.
        if (null != mAudioPlayer) {
            mAudioPlayer.pushStreamSample(streamId, codecId, timeUs, buffer, size, info, infoSize);
        }
    }

    @Override
    protected void onSubtitleRenderHandler(int streamID, int renderType, long start, long end, int x, int y, int width, int height, byte[] bitmap, int bitmapSize) {
        if (mSubtitleStreamDataListener != null) {
            // Start and end are divided by 1000 to give showMs and hideMs.
            mSubtitleStreamDataListener.onSubtitleStreamData(this, streamID, renderType, start / 1000, end / 1000, x, y, width, height, bitmap, bitmapSize);
        }
    }

    @Override
    public void onNeuVideoPlayerFirstFrameDisplayed() {
        jni_setVideoFirstFrameDisplayed(mNativeContext);
    }

    @Override
    public void onNeuVideoPlayerError(int error, String message) {
        // Posted as an event instead of being called directly, so the listener runs on mHandler's
        // thread.
        ArrayList<DataType.KeyValue> params = new ArrayList();
        params.add(new DataType.KeyValue("errorCode", String.valueOf(error)));
        params.add(new DataType.KeyValue("detail", message));

        mHandler.post(new EventHandlerRunnable(this, 454655, params, false));
    }

    /**
     * Watchdog loop: every 200 ms it waits while the buffer still has data. Once bufferLength is 0
     * and an error is stored, it posts that error as forced, so the handler reports it, and exits.
     * Entries stay in mErrorMessage; only stop and seekTo clear them.
     */
    public void onNeuMediaPlayerThread() {
        int type = -1;
        ArrayList<DataType.KeyValue> params = null;
        while (mNeuMediaPlayerThread.isRunning()) {
            Util.msleep(200);
            // errors are only reported once the buffer has run empty
            if (getPlayerInfo().bufferLength > 0) {
                continue;
            }
            synchronized (this) {
                if (!mErrorMessage.isEmpty()) {
                    Iterator i = mErrorMessage.keySet().iterator();
                    // Only the first key in insertion order is taken on each pass.
                    if (i.hasNext()) {
                        type = (Integer) i.next();
                        params = mErrorMessage.get(type);
                    }
                }
            }
            if (params != null) {
                mHandler.post(new EventHandlerRunnable(this, type, params, true));
                // One error per watchdog run; errors stored later wait for the next run, which
                // start or seekTo begins.
                break;
            }
        }
        Log.d(TAG, "onNeuMediaPlayerThread: exit");
    }

    /**
     * Runs onNeuMediaPlayerThread at maximum thread priority; isRunning and stopAndWait come from
     * ThreadEx.
     */
    private class NeuMediaPlayerThread extends ThreadEx {
        private NeuMediaPlayer mNeuMediaPlayer = null;

        public NeuMediaPlayerThread(NeuMediaPlayer player) {
            super();
            mNeuMediaPlayer = player;
            this.setName("NeuMediaPlayer");
            this.setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {
            mNeuMediaPlayer.onNeuMediaPlayerThread();
        }
    }

    public interface OnPreparedListener {
        public void onPrepared(NeuMediaPlayer player);
    }

    public interface OnBufferingUpdateListener {
        public void onBufferingUpdate(NeuMediaPlayer player, int percent);
    }

    public interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(NeuMediaPlayer player, int width, int height);
    }

    public interface OnCodecInformationListener {
        public void onCodecInformationReady(NeuMediaPlayer player);
    }

    public interface OnBitrateChangedListener {
        public void onBitrateChanged(NeuMediaPlayer player, int bitrateId);
    }

    /**
     * Receives the shared mSeekRange, so a listener that keeps the reference sees later changes.
     */
    public interface OnSeekRangeChangedListener {
        public void onSeekRangeChanged(NeuMediaPlayer player, DataType.SeekRange seekRange);
    }

    public interface OnSeekCompleteListener {
        public void onSeekComplete(NeuMediaPlayer player, long actualPosition);
    }

    public interface OnCompletionListener {
        public void onCompletion(NeuMediaPlayer player);
    }

    public interface OnClosedCaptionDetectedListener {
        public void onClosedCaptionDetected(NeuMediaPlayer player, boolean hasCC);

        public void onClosedCaptionDetected(NeuMediaPlayer player, int channelId, boolean hasCCText);
    }

    /**
     * Text arrives on whichever thread called onEventHandler, not on mHandler's thread; reset
     * arrives on mHandler's thread after a seek.
     */
    public interface OnClosedCaptionTextListener {
        public void onClosedCaptionText(NeuMediaPlayer player, int channelId, long dtsMs, String text);

        public void onClosedCaptionReset(NeuMediaPlayer player);
    }

    /**
     * onError gets category 4 from this class, a numeric code, and a message that is often JSON
     * with code and message fields.
     */
    public interface OnErrorListener {
        public boolean onError(NeuMediaPlayer player, int category, int code, String message);

        public boolean onWarning(NeuMediaPlayer player, String message);

        public boolean onDownloadError(NeuMediaPlayer player, DataType.DownloadError error);

    }

    public interface OnDrmLicenseListener {
        public void onDrmLicenseSuccess(NeuMediaPlayer player, String message);

        public void onDrmLicenseFailed(NeuMediaPlayer player, int category, int code, String message);
    }

    public interface OnDoubleClickManagerListener {

        public void onID3DataStream(byte[] data, int size);

        public void onUnknownTag(DataType.UnKnownTag tag);
    }

    public interface OnSubtitleStreamDataListener {
        public void onSubtitleStreamData(NeuMediaPlayer player, int streamId, int renderType, long showMs, long hideMs, int x, int y, int width, int height, byte[] data, int dataSize);
    }

    public interface OnID3DataStreamListener {
        public void onID3DataStream(NeuMediaPlayer player, long dtsMs, long sequence, byte[] data, int size);
    }

    /**
     * Called on the thread that delivers the native render callbacks, not through mHandler.
     */
    public interface OnRenderListener {
        public void onVideoRender(NeuMediaPlayer player, long timeUs, int width, int height, int stride, int[] buffer);

        public void onAudioRender(NeuMediaPlayer player, long timeUs, int rate, int channel, byte[] buffer);
    }

    public interface OnCueInOutListener {
        public void onCueInOut(NeuMediaPlayer player, byte[] data, int size);
    }

    /**
     * bufferTimeMs is 0 when the native event omits the value.
     */
    public interface OnBufferTimeListener {
        public void onBufferStart();

        public void onBufferFinish(long bufferTimeMs);
    }
}
