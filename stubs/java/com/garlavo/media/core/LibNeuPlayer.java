/*
 * STAND-IN for the native playback engine behind this JNI front (the libraries neuplayer,
 * colorformat, platform and ffmpeg: a device-side demuxer, decoder and renderer). That engine is
 * not rebuilt here. This plain-Java version does what the Java side needs to run for real: on
 * jni_prepare it reads the HLS master and media playlists of the data source over HTTP, reports
 * their bitrates, audio and subtitle streams, duration and live/VOD through onEventHandler, keeps
 * the playback position with a clock while playing, answers seek, pause, bitrate switches and end
 * of stream with the same events, and hands out silent PCM. It decodes and renders nothing. A
 * Widevine stream is handed to the Java decoders (and so to the app's DRM session); the stand-in
 * feeds them no samples, so such a stream does not advance.
 */
package com.garlavo.media.core;

import android.os.Build;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LibNeuPlayer {

    private static final int EVENT_PREPARED = 268828673;
    private static final int EVENT_VIDEO_SIZE = 393224;
    private static final int EVENT_SEEK_RANGE = 393225;
    private static final int EVENT_BITRATE = 393226;
    private static final int EVENT_SEEK_COMPLETE = 393227;
    private static final int EVENT_CLOSED_CAPTION = 393228;
    private static final int EVENT_SOURCE_EOS = 393248;
    private static final int EVENT_EXTERNAL_CODEC = 393249;
    private static final int EVENT_ENCRYPTED = 393251;
    private static final int EVENT_AUDIO_ONLY = 393252;
    private static final int EVENT_ERROR = 393260;

    private static final int ERROR_PLAYLIST = 20001;
    private static final int ERROR_SOURCE_TYPE = 20002;

    private static final String WIDEVINE_KEYFORMAT = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    /** Silence is handed out this far ahead of the position. */
    private static final long PCM_LEAD_US = 200000;

    private static final Map<Long, Session> sSessions = new ConcurrentHashMap<Long, Session>();
    private static final AtomicLong sNextContext = new AtomicLong(1);
    private static final Map<String, String> sEnv = new ConcurrentHashMap<String, String>();
    private static final Set<Integer> sQuietEventTypes = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Map<Integer, CookieManager> sCookieManagers = new ConcurrentHashMap<Integer, CookieManager>();

    // ---- callbacks the engine drives ----

    protected abstract void onEventHandler(int type, ArrayList<DataType.KeyValue> params);

    protected abstract void onVideoRenderHandler(long timeUs, int width, int height, int stride, int[] buffer);

    protected abstract void onAudioRenderHandler(long timeUs, int rate, int channel, byte[] buffer);

    protected abstract void onVideoSampleHandler(int streamId, int codecId, long dts, long pts, int width, int height,
            boolean key, byte[] buffer, int size, byte[] info, int infoSize);

    protected abstract void onAudioSampleHandler(int streamId, int codecId, long timeUs, byte[] buffer, int size,
            byte[] info, int infoSize);

    protected abstract void onSubtitleRenderHandler(int streamID, int renderType, long start, long end, int x, int y,
            int width, int height, byte[] bitmap, int bitmapSize);

    // ---- process-wide settings ----

    /** Events of a disabled type are no longer logged by the engine. */
    public static void enableLogType(int type, boolean enable) {
        if (enable) {
            sQuietEventTypes.remove(type);
        } else {
            sQuietEventTypes.add(type);
        }
    }

    /** The stand-in has no demuxer to feed Java-side video decoding with. */
    public static boolean isJavaVideoPlayerEnabled() {
        return false;
    }

    /** MIME types the device can decode in Java, comma separated. */
    public static String getSupportedCodecs() {
        StringBuilder codecs = new StringBuilder();
        for (String mime : new String[]{"video/avc", "video/hevc"}) {
            if (com.garlavo.media.core.mediacodec.MediaCodecUtil.getDecoderInfo(mime, false) != null) {
                codecs.append(codecs.length() > 0 ? "," : "").append(mime);
            }
        }
        return codecs.toString();
    }

    /** Engine environment (DNS servers and the like); plain Java resolves names itself. */
    public static void putEnv(String key, String value) {
        sEnv.put(key, value);
    }

    protected static String jni_getLibraryVersion(String library) {
        // Gives the same fixed text whatever library name is asked for.
        return "java-stand-in";
    }

    protected static void jni_releaseCookieManager(int mode) {
        sCookieManagers.remove(mode);
    }

    // ---- context ----

    protected long createContext() {
        long context = sNextContext.getAndIncrement();
        sSessions.put(context, new Session(this));
        return context;
    }

    protected void closeContext(long context) {
        Session s = sSessions.get(context);
        if (s != null) {
            s.stop();
        }
    }

    protected void jni_destroy(long context) {
        Session s = sSessions.remove(context);
        if (s != null) {
            s.stop();
        }
    }

    protected boolean inModelBlacklist() {
        return NeuPlayer.isBlacklistedModel(Build.MANUFACTURER, Build.MODEL);
    }

    private static Session session(long context) {
        Session s = sSessions.get(context);
        if (s == null) {
            throw new IllegalStateException("No player context " + context);
        }
        return s;
    }

    // ---- settings of one player ----

    protected void jni_setSupportedCodecs(long context, String codecs) {
    }

    protected void jni_setDecodeMode(long context, int mode) {
    }

    protected void jni_setCookieManager(long context, int mode) {
        CookieManager manager = sCookieManagers.get(mode);
        if (manager == null) {
            manager = new CookieManager();
            sCookieManagers.put(mode, manager);
        }
        session(context).cookies = manager;
    }

    /** Timeouts in milliseconds; the seek timeout has no use without segment downloads. */
    protected void jni_setHttpTimeout(long context, int seek, int connect, int recv) {
        Session s = session(context);
        s.connectTimeoutMs = connect;
        s.readTimeoutMs = recv;
    }

    /** type 0 is no proxy, 1 HTTP, 2 SOCKS; addr is "host:port", auth a Proxy-Authorization value. */
    protected void jni_setHttpProxy(long context, int type, String addr, String auth) {
        Session s = session(context);
        if (type == 0 || addr == null || !addr.contains(":")) {
            s.proxy = Proxy.NO_PROXY;
        } else {
            int colon = addr.lastIndexOf(':');
            s.proxy = new Proxy(type == 2 ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))));
        }
        s.proxyAuth = auth;
    }

    protected void jni_removeHttpHeaders(long context) {
        Session s = session(context);
        synchronized (s) {
            s.headers.clear();
        }
    }

    protected void jni_setHttpHeader(long context, String key, String value) {
        Session s = session(context);
        synchronized (s) {
            s.headers.put(key, value);
        }
    }

    /** type: 1 offline MP4, 2 HLS, 3 DASH, 4 RTMP, 5 other. */
    protected void jni_setDataSource(long context, String path, int type) {
        Session s = session(context);
        s.url = path;
        s.sourceType = type;
    }

    /**
     * Both key setters ignore their arguments. No segment is fetched or decrypted, so the keys
     * have nothing to act on.
     */
    protected void jni_setKeyData(long context, String privateKey, String decryptKey) {
    }

    protected void jni_setKeyRedirect(long context, String redirectUrl, byte[] key) {
    }

    /**
     * The surface and the render flag below are ignored: no frame is drawn, and
     * onVideoRenderHandler is never called.
     */
    protected void jni_setVideoSurface(long context, Surface surface) {
    }

    protected void jni_setHandleRender(long context, boolean handleRender) {
    }

    protected void jni_setPreciseSeek(long context, boolean preciseSeek) {
        session(context).preciseSeek = preciseSeek;
    }

    protected void jni_setAudioFormat(long context, int channels, int bitsPerSample, int sampleRate) {
        Session s = session(context);
        synchronized (s) {
            s.channels = channels;
            s.bitsPerSample = bitsPerSample;
            s.sampleRate = sampleRate;
        }
    }

    protected void jni_setBandwidthRange(long context, int minBandwidth, int maxBandwidth) {
        Session s = session(context);
        s.minBandwidth = minBandwidth;
        s.maxBandwidth = maxBandwidth;
    }

    protected void jni_setDefaultBitrate(long context, int bitrate) {
        session(context).defaultBitrate = bitrate;
    }

    protected void jni_setDefaultLanguage(long context, String language, String region) {
        Session s = session(context);
        s.defaultLanguage = language;
        s.defaultRegion = region;
    }

    // ---- playback ----

    protected void jni_prepare(long context) {
        session(context).prepare();
    }

    protected void jni_play(long context) {
        Session s = session(context);
        synchronized (s) {
            if (!s.playing) {
                s.basePositionUs = s.positionUs();
                s.playStartNanos = System.nanoTime();
                s.pcmPositionUs = s.basePositionUs;
                s.playing = true;
            }
        }
    }

    protected void jni_pause(long context) {
        Session s = session(context);
        synchronized (s) {
            s.basePositionUs = s.positionUs();
            s.playing = false;
        }
    }

    protected void jni_stop(long context) {
        session(context).stop();
    }

    /** Lands on the start of the segment holding the position unless seeks are precise. */
    protected void jni_seekTo(long context, long positionUs) {
        Session s = session(context);
        long landed;
        synchronized (s) {
            long[] range = s.rangeUs();
            long target = Math.max(range[0], Math.min(positionUs, range[1]));
            if (!s.preciseSeek) {
                long offset = 0;
                for (long start : s.segmentStartsUs) {
                    if (start <= target - range[0]) {
                        offset = start;
                    }
                }
                target = range[0] + offset;
            }
            s.basePositionUs = target;
            s.playStartNanos = System.nanoTime();
            s.pcmPositionUs = target;
            s.sourceEOS = false;
            landed = target;
        }
        s.send(EVENT_SEEK_COMPLETE, "actualPosition", String.valueOf(landed / 1000));
    }

    /** Microseconds. */
    protected long jni_getCurrentPosition(long context) {
        Session s = session(context);
        synchronized (s) {
            return s.prepared ? s.positionUs() : 0;
        }
    }

    protected long jni_getPlayingPosition(long context) {
        return jni_getCurrentPosition(context);
    }

    /** Milliseconds: the whole VOD, or the live window. */
    protected long jni_getDuration(long context) {
        return session(context).durationUs / 1000;
    }

    protected boolean jni_isLive(long context) {
        return session(context).live;
    }

    protected boolean jni_isMbr(long context) {
        return session(context).bitrates.size() > 1;
    }

    protected void getVideoSize(long context, DataType.VideoSize size) {
        Session s = session(context);
        synchronized (s) {
            size.setVideoSize(s.width, s.height);
        }
    }

    /** Milliseconds. */
    protected void getSeekRange(long context, DataType.SeekRange range) {
        Session s = session(context);
        synchronized (s) {
            long[] r = s.rangeUs();
            range.setSeekRange(r[0] / 1000, r[1] / 1000);
        }
    }

    protected void jni_getPlayerInfo(long context, DataType.PlayerInfo info) {
        Session s = session(context);
        synchronized (s) {
            info.videoWidth = s.width;
            info.videoHeight = s.height;
            info.videoCodec = s.codecs;
            // Reports a full buffer as soon as the player is prepared, since there is no download
            // to measure.
            info.bufferingPercent = s.prepared ? 100 : 0;
            // nothing is downloaded ahead
            info.bufferLength = 0;
        }
    }

    /**
     * No timed metadata is parsed from the playlists, so every lookup fails.
     */
    protected boolean jni_getMetadataInfoByTime(long context, int type, int pid, long position, DataType.MetaDataInfo info) {
        return false;
    }

    /**
     * No frame is ever captured.
     */
    protected int[] jni_getDisplayFrame(long context, int[] size) {
        return null;
    }

    protected void jni_setVideoFirstFrameDisplayed(long context) {
    }

    // ---- streams ----

    protected List<DataType.IdBitrate> getBitrates(long context) {
        Session s = session(context);
        synchronized (s) {
            return new ArrayList<DataType.IdBitrate>(s.bitrates);
        }
    }

    protected List<DataType.IdLanguage> getAudioStreams(long context) {
        Session s = session(context);
        synchronized (s) {
            return new ArrayList<DataType.IdLanguage>(s.audioStreams);
        }
    }

    protected List<DataType.IdLanguage> getSubtitleStreams(long context) {
        Session s = session(context);
        synchronized (s) {
            return new ArrayList<DataType.IdLanguage>(s.subtitleStreams);
        }
    }

    /**
     * Thumbnail streams are not read from the playlists, so the list is always empty.
     */
    protected List<DataType.IdThumbnail> getThumbnailStreams(long context) {
        return new ArrayList<DataType.IdThumbnail>();
    }

    protected int jni_getBitrateId(long context) {
        return session(context).bitrateId;
    }

    /** An id of no variant (-1) returns to automatic selection, which keeps the current variant. */
    protected void jni_switchBitrate(long context, int id) {
        Session s = session(context);
        boolean sizeChanged;
        synchronized (s) {
            int oldWidth = s.width;
            int oldHeight = s.height;
            if (id >= 0 && id < s.variants.size()) {
                s.selectVariant(id);
            }
            sizeChanged = s.width != oldWidth || s.height != oldHeight;
        }
        s.send(EVENT_BITRATE, "bitrateId", String.valueOf(s.bitrateId));
        if (sizeChanged) {
            s.send(EVENT_VIDEO_SIZE, "width", String.valueOf(s.width), "height", String.valueOf(s.height));
        }
    }

    protected void jni_switchAudioStream(long context, int id) {
        Session s = session(context);
        synchronized (s) {
            if (find(s.audioStreams, id) != null) {
                s.audioStreamId = id;
            }
        }
    }

    /** 0 turns subtitles off. */
    protected void jni_switchSubtitleStream(long context, int id) {
        Session s = session(context);
        synchronized (s) {
            if (id == 0 || find(s.subtitleStreams, id) != null) {
                s.subtitleStreamId = id;
            }
        }
    }

    /**
     * The url is never fetched. The stream only joins the list, numbered after the last one, so it
     * can be selected but shows nothing.
     */
    protected void jni_addSubtitleStream(long context, String url, String language, String name) {
        Session s = session(context);
        synchronized (s) {
            s.subtitleStreams.add(new DataType.IdLanguage(s.subtitleStreams.size() + 1, name, language));
        }
    }

    protected int jni_getAudioStreamId(long context) {
        return session(context).audioStreamId;
    }

    protected int jni_getSubtitleStreamId(long context) {
        return session(context).subtitleStreamId;
    }

    protected boolean jni_hasClosedCaption(long context) {
        return session(context).hasClosedCaption;
    }

    protected void jni_selectClosedCaption(long context, int channel) {
        session(context).closedCaptionChannel = channel;
    }

    protected int jni_closedCaptionChannel(long context) {
        return session(context).closedCaptionChannel;
    }

    // ---- samples ----

    protected int jni_readAudioSample(long context, int streamId) {
        // Both sample readers return 0 and call no sample handler, so Java decoders set up for an
        // encrypted stream never receive data.
        return 0;
    }

    protected int jni_readVideoSample(long context, int streamId) {
        return 0;
    }

    /** The Java audio clock (ms) drives the position only while Java decoders play. */
    protected void jni_updatePlayerPosition(long context, long startMs, long endMs) {
        Session s = session(context);
        synchronized (s) {
            s.audioClockUs = startMs * 1000;
        }
    }

    /**
     * PCM from the Java-side decoders is dropped; the position follows jni_updatePlayerPosition
     * instead.
     */
    protected void jni_writePCMAudioSample(long context, byte[] buffer, int size, long timestampUs, int sampleRate,
            int channels, int reserved0, boolean formatChanged, boolean eos) {
    }

    /**
     * Silence in the set audio format, as much as the clock has reached plus a short lead; 0 when
     * not playing or after the end of stream.
     */
    protected int jni_readPCMAudioSample(long context, byte[] output) {
        Session s = session(context);
        synchronized (s) {
            if (!s.playing || s.sourceEOS || s.external) {
                return 0;
            }
            // With the defaults (2 channels, 16 bits, 44100 Hz) a frame is 4 bytes. Right after
            // play, dueUs is the 200000 µs lead, which gives 8820 frames or 35280 bytes, capped by
            // the output length. Fill bytes are 0x80 for 8-bit (the unsigned midpoint) and 0
            // otherwise, so the output is always silent.
            int frameBytes = Math.max(1, s.channels * s.bitsPerSample / 8);
            long dueUs = s.positionUs() + PCM_LEAD_US - s.pcmPositionUs;
            long frames = Math.min(output.length / frameBytes, Math.max(0, dueUs) * s.sampleRate / 1000000);
            int bytes = (int) frames * frameBytes;
            Arrays.fill(output, 0, bytes, (byte) (s.bitsPerSample == 8 ? 0x80 : 0));
            s.pcmPositionUs += frames * 1000000 / s.sampleRate;
            return bytes;
        }
    }

    private static DataType.IdLanguage find(List<DataType.IdLanguage> streams, int id) {
        for (DataType.IdLanguage stream : streams) {
            if (stream.id == id) {
                return stream;
            }
        }
        return null;
    }

    /** A variant of the master playlist. */
    private static final class Variant {
        int bandwidth;
        String resolution;
        String codecs;
        URL url;
    }

    /** The engine state of one player context; fields are guarded by the session itself. */
    private static final class Session {
        final LibNeuPlayer player;
        String url;
        int sourceType;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        volatile CookieManager cookies;
        volatile Proxy proxy = Proxy.NO_PROXY;
        volatile String proxyAuth;
        volatile int connectTimeoutMs = 10000;
        volatile int readTimeoutMs = 10000;
        volatile boolean preciseSeek;
        volatile int minBandwidth;
        volatile int maxBandwidth;
        volatile int defaultBitrate;
        volatile String defaultLanguage;
        volatile String defaultRegion;
        int channels = 2;
        int bitsPerSample = 16;
        int sampleRate = 44100;

        // from the playlists
        final List<Variant> variants = new ArrayList<Variant>();
        final List<DataType.IdBitrate> bitrates = new ArrayList<DataType.IdBitrate>();
        final List<DataType.IdLanguage> audioStreams = new ArrayList<DataType.IdLanguage>();
        final List<DataType.IdLanguage> subtitleStreams = new ArrayList<DataType.IdLanguage>();
        final List<Long> segmentStartsUs = new ArrayList<Long>();
        volatile boolean hasClosedCaption;
        volatile boolean live;
        volatile long durationUs;
        long targetDurationUs;
        boolean encrypted;
        volatile int bitrateId = -1;
        volatile int audioStreamId;
        volatile int subtitleStreamId;
        volatile int closedCaptionChannel;
        int width;
        int height;
        String codecs;

        // clock
        boolean prepared;
        boolean playing;
        boolean external;
        boolean sourceEOS;
        long basePositionUs;
        long playStartNanos;
        long preparedNanos;
        long pcmPositionUs;
        long audioClockUs;
        int generation;

        Session(LibNeuPlayer player) {
            this.player = player;
        }

        /** [start, end] in µs: the whole VOD, or the live window, which moves on with the clock. */
        long[] rangeUs() {
            if (!live) {
                return new long[]{0, durationUs};
            }
            long movedUs = prepared ? (System.nanoTime() - preparedNanos) / 1000 : 0;
            return new long[]{movedUs, movedUs + durationUs};
        }

        long positionUs() {
            long position = external ? audioClockUs
                    : basePositionUs + (playing ? (System.nanoTime() - playStartNanos) / 1000 : 0);
            long[] range = rangeUs();
            return Math.max(range[0], Math.min(position, range[1]));
        }

        void selectVariant(int id) {
            Variant v = variants.get(id);
            bitrateId = id;
            codecs = v.codecs;
            width = 0;
            height = 0;
            if (v.resolution != null && v.resolution.contains("x")) {
                String[] wh = v.resolution.split("x");
                width = Util.String2int(wh[0]);
                height = Util.String2int(wh[1]);
            }
        }

        void stop() {
            synchronized (this) {
                generation++;
                prepared = false;
                playing = false;
            }
        }

        void prepare() {
            final int run;
            synchronized (this) {
                run = ++generation;
                prepared = false;
                playing = false;
                sourceEOS = false;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (load(run)) {
                        tick(run);
                    }
                }
            }, "NeuPlayer-engine");
            worker.setDaemon(true);
            worker.start();
        }

        /** Reads the playlists and reports the stream, in the order the Java side expects. */
        private boolean load(int run) {
            try {
                if (sourceType != 2) {
                    // Any source type other than HLS (2) ends here with an ERROR_SOURCE_TYPE
                    // event, and the player is never prepared.
                    throw new IOException("the stand-in engine plays HLS only (source type " + sourceType + ")");
                }
                readPlaylists();
            } catch (Exception e) {
                sendError(sourceType != 2 ? ERROR_SOURCE_TYPE : ERROR_PLAYLIST, "Playlist load failed - " + e.getMessage());
                return false;
            }
            boolean audioOnly;
            synchronized (this) {
                if (run != generation) {
                    return false;
                }
                audioOnly = width == 0 && codecs != null && !codecs.contains("avc") && !codecs.contains("hvc")
                        && !codecs.contains("hev");
                // For a Widevine stream, both decoders go to the Java side. The position then
                // follows only audioClockUs, which is set here and changed by
                // jni_updatePlayerPosition.
                external = encrypted;
                prepared = true;
                preparedNanos = System.nanoTime();
                long[] range = rangeUs();
                basePositionUs = live ? Math.max(range[0], range[1] - 3 * targetDurationUs) : 0;
                audioClockUs = basePositionUs;
            }
            if (encrypted) {
                send(EVENT_ENCRYPTED);
            }
            if (audioOnly) {
                send(EVENT_AUDIO_ONLY, "IsAudioOnly", "true");
            }
            send(EVENT_EXTERNAL_CODEC, "external_video_decoder", String.valueOf(encrypted),
                    "external_audio_decoder", String.valueOf(encrypted));
            sendSeekRange();
            send(EVENT_VIDEO_SIZE, "width", String.valueOf(width), "height", String.valueOf(height));
            send(EVENT_PREPARED);
            if (hasClosedCaption) {
                send(EVENT_CLOSED_CAPTION, "hasClosedCaption", "true");
            }
            return true;
        }

        /** Ends a VOD at its duration; moves a live window on every target duration. */
        private void tick(int run) {
            long lastRangeNanos = System.nanoTime();
            while (true) {
                boolean eos = false;
                boolean moveRange = false;
                synchronized (this) {
                    if (run != generation) {
                        return;
                    }
                    if (!live && playing && !sourceEOS && positionUs() >= durationUs) {
                        sourceEOS = true;
                        eos = true;
                    }
                    if (live && System.nanoTime() - lastRangeNanos >= targetDurationUs * 1000) {
                        lastRangeNanos = System.nanoTime();
                        moveRange = true;
                    }
                }
                if (eos) {
                    send(EVENT_SOURCE_EOS);
                }
                if (moveRange) {
                    sendSeekRange();
                }
                Util.msleep(20);
            }
        }

        private void readPlaylists() throws IOException {
            URL source = new URL(url);
            String text = fetch(source);
            List<Variant> found = new ArrayList<Variant>();
            List<DataType.IdLanguage> audio = new ArrayList<DataType.IdLanguage>();
            List<DataType.IdLanguage> subtitles = new ArrayList<DataType.IdLanguage>();
            int defaultAudio = 0;
            int defaultSubtitle = 0;
            boolean closedCaption = false;
            String[] lines = text.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    Map<String, String> a = attributes(line);
                    Variant v = new Variant();
                    v.bandwidth = Util.String2int(a.get("BANDWIDTH"));
                    v.resolution = a.get("RESOLUTION");
                    v.codecs = a.get("CODECS");
                    while (++i < lines.length && (lines[i].trim().isEmpty() || lines[i].startsWith("#"))) {
                    }
                    if (i < lines.length) {
                        v.url = new URL(source, lines[i].trim());
                        found.add(v);
                    }
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> a = attributes(line);
                    String type = a.get("TYPE");
                    if ("CLOSED-CAPTIONS".equals(type)) {
                        closedCaption = true;
                    } else if ("AUDIO".equals(type) || "SUBTITLES".equals(type)) {
                        List<DataType.IdLanguage> list = "AUDIO".equals(type) ? audio : subtitles;
                        DataType.IdLanguage stream = new DataType.IdLanguage(list.size() + 1, a.get("NAME"), a.get("LANGUAGE"));
                        list.add(stream);
                        if ("YES".equals(a.get("DEFAULT"))) {
                            if (list == audio) {
                                defaultAudio = stream.id;
                            } else {
                                defaultSubtitle = stream.id;
                            }
                        }
                    }
                }
            }
            synchronized (this) {
                variants.clear();
                variants.addAll(found);
                bitrates.clear();
                for (int i = 0; i < found.size(); i++) {
                    bitrates.add(new DataType.IdBitrate(i, found.get(i).bandwidth, found.get(i).resolution));
                }
                audioStreams.clear();
                audioStreams.addAll(audio);
                subtitleStreams.clear();
                subtitleStreams.addAll(subtitles);
                audioStreamId = preferredLanguage(audio, defaultAudio);
                subtitleStreamId = defaultSubtitle;
                hasClosedCaption = closedCaption;
                if (!found.isEmpty()) {
                    selectVariant(startVariant());
                }
            }
            // Only the chosen variant's media playlist is read, and only once. A later
            // jni_switchBitrate changes the id and size but fetches nothing. A live playlist is
            // never reloaded; its window moves by the clock alone.
            readMediaPlaylist(found.isEmpty() ? text : fetch(variants.get(bitrateId).url));
        }

        /** Within the bandwidth range: the highest not above the default bitrate, else the first listed. */
        private int startVariant() {
            int chosen = -1;
            for (int i = 0; i < variants.size(); i++) {
                int bandwidth = variants.get(i).bandwidth;
                if (bandwidth < minBandwidth || (maxBandwidth > 0 && bandwidth > maxBandwidth)) {
                    continue;
                }
                if (chosen < 0) {
                    chosen = i;
                } else if (defaultBitrate > 0 && bandwidth <= defaultBitrate
                        && (variants.get(chosen).bandwidth > defaultBitrate || bandwidth > variants.get(chosen).bandwidth)) {
                    chosen = i;
                }
            }
            return Math.max(chosen, 0);
        }

        private int preferredLanguage(List<DataType.IdLanguage> streams, int defaultId) {
            for (DataType.IdLanguage stream : streams) {
                if (defaultLanguage != null && defaultLanguage.equalsIgnoreCase(stream.language)) {
                    return stream.id;
                }
            }
            return defaultId != 0 || streams.isEmpty() ? defaultId : streams.get(0).id;
        }

        private void readMediaPlaylist(String text) throws IOException {
            long totalUs = 0;
            long targetUs = 0;
            boolean ended = false;
            boolean widevine = false;
            List<Long> starts = new ArrayList<Long>();
            for (String raw : text.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    starts.add(totalUs);
                    totalUs += (long) (Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value) * 1000000);
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetUs = Util.String2long(line.substring(22)) * 1000000;
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (line.startsWith("#EXT-X-KEY:")) {
                    String format = attributes(line).get("KEYFORMAT");
                    widevine |= format != null && format.toLowerCase().contains(WIDEVINE_KEYFORMAT);
                }
            }
            if (starts.isEmpty()) {
                throw new IOException("no media segments in " + url);
            }
            synchronized (this) {
                segmentStartsUs.clear();
                segmentStartsUs.addAll(starts);
                durationUs = totalUs;
                targetDurationUs = targetUs;
                live = !ended;
                encrypted = widevine;
            }
        }

        private static Map<String, String> attributes(String line) {
            Map<String, String> out = new HashMap<String, String>();
            Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
            while (m.find()) {
                String value = m.group(2);
                out.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
            }
            return out;
        }

        private String fetch(URL url) throws IOException {
            HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
            try {
                c.setConnectTimeout(connectTimeoutMs);
                c.setReadTimeout(readTimeoutMs);
                synchronized (this) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        c.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (proxyAuth != null && !proxyAuth.isEmpty()) {
                    c.setRequestProperty("Proxy-Authorization", proxyAuth);
                }
                CookieManager jar = cookies;
                URI uri = URI.create(url.toString());
                if (jar != null) {
                    for (Map.Entry<String, List<String>> cookie : jar.get(uri, c.getRequestProperties()).entrySet()) {
                        for (String value : cookie.getValue()) {
                            c.addRequestProperty(cookie.getKey(), value);
                        }
                    }
                }
                int code = c.getResponseCode();
                if (jar != null) {
                    jar.put(uri, c.getHeaderFields());
                }
                if (code != 200) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String text = body.toString("UTF-8");
                if (!text.startsWith("#EXTM3U")) {
                    throw new IOException("not an HLS playlist: " + url);
                }
                return text;
            } finally {
                c.disconnect();
            }
        }

        void sendSeekRange() {
            long[] range;
            synchronized (this) {
                range = rangeUs();
            }
            send(EVENT_SEEK_RANGE, "start", String.valueOf(range[0]), "end", String.valueOf(range[1]));
        }

        void sendError(int code, String message) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("message", message);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            send(EVENT_ERROR, "message", json.toString());
        }

        void send(int type, String... keyValues) {
            ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.add(new DataType.KeyValue(keyValues[i], keyValues[i + 1]));
            }
            if (!sQuietEventTypes.contains(type)) {
                NLog.d("LibNeuPlayer", "event " + type + " " + Arrays.toString(keyValues));
            }
            player.onEventHandler(type, params);
        }
    }
}
