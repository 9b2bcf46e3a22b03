/*
 * Buffers video samples pushed by the engine in a locked queue and drains them on a dedicated
 * decode thread. That thread starts the NeuVideoDecoder at the first key frame, writes samples,
 * reads output buffers and renders or drops each one against the engine's playing position. The
 * listener, surface and DRM manager are set first, because init reads the latter two; startThread
 * needs init's decoder, and play lets the loop run. pause only idles the loop, while stop ends the
 * thread, stops the decoder and empties the queue. Listener calls from the loop arrive on the
 * decode thread; decoder errors and exceptions are posted to the event handler.
 */
package com.garlavo.media.core;

import android.os.Handler;
import android.view.Surface;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;

import java.util.LinkedList;

/**
 * Decodes pushed video samples through a NeuVideoDecoder onto a Surface, on one worker thread,
 * showing each frame when the engine's playing position reaches it (late frames are dropped).
 * Used only when the engine asks for external video decoding. Times are microseconds.
 */
public class NeuVideoPlayer implements NeuVideoDecoder.OnNeuVideoDecoderListener {
    public final static String TAG = "NeuVideoPlayer";

    /** A frame later than this is dropped; one earlier than EARLY_US waits for its time. */
    private static final long LATE_US = 100000;
    private static final long EARLY_US = 10000;

    public interface OnNeuVideoPlayerListener {
        int onNeuVideoPlayerReadVideoSample(int streamId);

        long onNeuVideoPlayerGetPlayingPosition();

        void onNeuVideoPlayerVideoSizeChanged(int width, int height);

        void onNeuVideoPlayerFirstFrameDisplayed();

        void onNeuVideoPlayerError(int error, String message);

        void onVideoPlayerEOS();

        void onVideoError(int error, String message);

        void onVideoException(Exception e);
    }

    /**
     * The handler that decoder errors and exceptions are posted to; when it is null they are
     * dropped.
     */
    private final Handler mEventHandler;
    private OnNeuVideoPlayerListener mListener = null;
    private Surface mSurface = null;
    private StreamingDrmSessionManager mDrmSessionManager = null;
    private NeuVideoDecoder mDecoder = null;
    /**
     * pushStreamSample appends and the decode loop removes from the front, both while holding this
     * list's lock.
     */
    private final LinkedList<DataType.StreamSample> mSamples = new LinkedList<DataType.StreamSample>();
    private VideoDecodeThread mDecodeThread = null;

    /**
     * These are volatile because they are written on one thread and read on another: play, pause
     * and setSourceEOS are called from outside, and the frame counters are updated by the decode
     * loop.
     */
    private volatile boolean mIsPlaying = false;
    private volatile boolean mEOS = false;
    private volatile int mDisplayFrameCount = 0;
    private volatile int mDropFrameCount = 0;
    /**
     * Stream id of the latest pushed sample, used when the loop asks the listener for more data;
     * written under the mSamples lock.
     */
    private int mStreamId = 0;
    /**
     * Last size reported to the listener; stop resets it so that the next stream reports its size
     * again.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public NeuVideoPlayer(Handler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void setListener(OnNeuVideoPlayerListener listener) {
        mListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setDrmSessionMgr(StreamingDrmSessionManager manager) {
        mDrmSessionManager = manager;
    }

    /**
     * Gets a fresh decoder ready; the codec itself starts on the first key frame. False without a
     * surface.
     */
    public boolean init() {
        mDecoder = new NeuVideoDecoder();
        mDecoder.setDrmSessionMgr(mDrmSessionManager);
        mDecoder.setVideoDecoderListener(this);
        mDisplayFrameCount = 0;
        mDropFrameCount = 0;
        // The decoder is created before the surface check, so a false result still leaves mDecoder
        // set.
        return mSurface != null;
    }

    public void startThread() {
        // Requires init first, since mDecoder must exist; a second call while the thread exists
        // does nothing.
        if (mDecodeThread == null && mDecoder != null) {
            mDecodeThread = new VideoDecodeThread();
            mDecodeThread.start();
        }
    }

    public void play() {
        mIsPlaying = true;
    }

    public void pause() {
        mIsPlaying = false;
    }

    public void stop() {
        mIsPlaying = false;
        if (mDecodeThread != null) {
            // Ending the thread comes before stopping the decoder, so the loop is not left writing
            // to or reading from a stopped decoder.
            mDecodeThread.stopAndWait();
            mDecodeThread = null;
        }
        if (mDecoder != null) {
            mDecoder.stop();
        }
        synchronized (mSamples) {
            mSamples.clear();
        }
        // Clearing mEOS and the size lets the same instance be reused after another init.
        mEOS = false;
        mWidth = 0;
        mHeight = 0;
    }

    public void setSourceEOS(boolean eos) {
        mEOS = eos;
    }

    public int getDisplayFrameCount() {
        return mDisplayFrameCount;
    }

    public int getDropFrameCount() {
        return mDropFrameCount;
    }

    /**
     * The payload is copied; metadata (crypto info) marks the sample encrypted.
     */
    public void pushStreamSample(int streamId, int codec, long dts, long pts, int width, int height, boolean key,
            byte[] buffer, int size, byte[] metaData, int metaSize) {
        // Timed-data codec ids are dropped here, so only sample codecs reach the queue.
        if (!DataType.SampleType.isSampleData(codec)) {
            return;
        }
        DataType.StreamSample sample = new DataType.StreamSample();
        sample.codec = codec;
        sample.dts = dts;
        sample.pts = pts;
        sample.width = width;
        sample.height = height;
        sample.isKey = key;
        sample.size = size;
        // A negative size gives an empty payload rather than an exception. The copy lets the
        // caller reuse its buffer once this returns.
        sample.data = new byte[Math.max(size, 0)];
        if (size > 0) {
            System.arraycopy(buffer, 0, sample.data, 0, size);
        }
        if (metaData != null && metaSize > 0) {
            sample.metaData = new byte[metaSize];
            sample.metaSize = metaSize;
            System.arraycopy(metaData, 0, sample.metaData, 0, metaSize);
            sample.isEncrypted = true;
        }
        synchronized (mSamples) {
            // mStreamId is updated together with the queue in one locked step, so the loop's
            // request for more data names the stream that pushed last.
            mStreamId = streamId;
            mSamples.add(sample);
        }
    }

    private DataType.StreamSample popStreamSample() {
        synchronized (mSamples) {
            // Null means the queue is empty, which the loop treats as a need for more data or as
            // the end of the stream.
            return mSamples.isEmpty() ? null : mSamples.removeFirst();
        }
    }

    /**
     * Starts the codec from a key frame, taking the parameter sets (H.264 SPS/PPS, HEVC
     * VPS/SPS/PPS) from it.
     */
    private boolean startDecoder(DataType.StreamSample sample) {
        String mime;
        // Only codec 2 (started as video/avc) and codec 4 (started as video/hevc) are handled. Any
        // other id reports error 10004, and the false return ends the decode loop.
        if (sample.codec == 2) {
            mime = "video/avc";
            byte[] sps = nal(sample, AVCHEVCUtil.findH264NALType(sample.data, 0, sample.size, 7));
            byte[] pps = nal(sample, AVCHEVCUtil.findH264NALType(sample.data, 0, sample.size, 8));
            // A parameter set that was not found is passed as null with length 0.
            mDecoder.setCSD0(sps, 0, len(sps));
            mDecoder.setCSD1(pps, 0, len(pps));
        } else if (sample.codec == 4) {
            mime = "video/hevc";
            byte[] vps = nal(sample, AVCHEVCUtil.findHEVCNALType(sample.data, 0, sample.size, 32));
            byte[] sps = nal(sample, AVCHEVCUtil.findHEVCNALType(sample.data, 0, sample.size, 33));
            byte[] pps = nal(sample, AVCHEVCUtil.findHEVCNALType(sample.data, 0, sample.size, 34));
            mDecoder.setVPS(vps, 0, len(vps));
            mDecoder.setCSD0(sps, 0, len(sps));
            mDecoder.setCSD1(pps, 0, len(pps));
        } else {
            mListener.onNeuVideoPlayerError(10004, "VideoDecoder: unsupported codec " + sample.codec);
            return false;
        }
        if (!mDecoder.start(mime, sample.width, sample.height, mSurface)) {
            mListener.onNeuVideoPlayerError(10004, "VideoDecoder start failed: " + mDecoder.getLastError());
            return false;
        }
        return true;
    }

    /**
     * The NAL unit whose header is at index, with a 4-byte start code; null when index < 0.
     */
    private static byte[] nal(DataType.StreamSample sample, int index) {
        if (index < 0) {
            return null;
        }
        int end = AVCHEVCUtil.findH264NAL(sample.data, index, sample.size, true);
        // A negative search result makes the copy run to the end of the sample.
        if (end < 0) {
            end = sample.size;
        }
        // The unit is preceded by the four bytes 0, 0, 0, 1. For example, a unit at index 10 with
        // end 30 gives a 24-byte array.
        byte[] out = new byte[4 + end - index];
        out[3] = 1;
        System.arraycopy(sample.data, index, out, 4, end - index);
        return out;
    }

    private static int len(byte[] data) {
        return data != null ? data.length : 0;
    }

    private void onDecodeVideo() {
        // The loop state is local. pending holds a sample the decoder has not accepted yet,
        // retried on the next pass. outIndex holds a decoded buffer not yet rendered, and no new
        // read happens until it is released.
        DataType.StreamSample pending = null;
        boolean started = false;
        boolean firstFrame = true;
        boolean eosReported = false;
        int outIndex = -1;
        while (mDecodeThread.isRunning()) {
            // While paused, the thread stays alive but touches neither the queue nor the decoder.
            if (!mIsPlaying) {
                Util.msleep(5);
                continue;
            }
            // With a DRM session manager present, decoding waits until its state is 4.
            if (mDrmSessionManager != null && mDrmSessionManager.getState() != 4) {
                // state 0 ends decoding, any other state is waited on
                if (mDrmSessionManager.getState() == 0) {
                    break;
                }
                Util.msleep(5);
                continue;
            }
            if (pending == null) {
                pending = popStreamSample();
            }
            if (pending == null) {
                // An empty queue asks the listener for more samples on every pass until the source
                // reports end of stream. After that, end of input is written to a started decoder.
                if (!mEOS) {
                    mListener.onNeuVideoPlayerReadVideoSample(mStreamId);
                } else if (started) {
                    mDecoder.writeEnd();
                }
            } else if (!started) {
                // Samples before the first key frame cannot start the codec and are discarded.
                if (!pending.isKey) {
                    pending = null;
                    continue;
                }
                started = startDecoder(pending);
                if (!started) {
                    break;
                }
            }
            // A negative write result keeps the sample pending, so it is written again on a later
            // pass.
            if (pending != null && mDecoder.write(pending) >= 0) {
                pending = null;
            }

            // Size changes are checked only after a read, and are reported only for positive sizes
            // that differ from the last ones reported.
            if (outIndex < 0 && started) {
                outIndex = mDecoder.read();
                int width = mDecoder.getVideoWidth();
                int height = mDecoder.getVideoHeight();
                if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
                    mWidth = width;
                    mHeight = height;
                    mListener.onNeuVideoPlayerVideoSizeChanged(width, height);
                }
            }
            if (outIndex >= 0) {
                // late is the playing position minus the frame time. At position 1,000,000, a
                // frame at 1,050,000 is 50,000 early and waits; one at 950,000 is rendered; one at
                // 850,000 is 150,000 late, so it is released unshown and counted as dropped.
                long late = mListener.onNeuVideoPlayerGetPlayingPosition() - mDecoder.getTimestamp();
                if (late < -EARLY_US) {
                    Util.msleep(2);
                    // Waiting restarts the loop, so new samples can still be written while this
                    // frame is held.
                    continue;
                }
                boolean render = late < LATE_US;
                mDecoder.render(outIndex, render);
                // outIndex is cleared after either choice, so the next pass reads a new buffer.
                outIndex = -1;
                if (!render) {
                    mDropFrameCount++;
                    continue;
                }
                mDisplayFrameCount++;
                // The first-frame callback fires once per run of the loop, even if frames were
                // dropped before it.
                if (firstFrame) {
                    firstFrame = false;
                    mListener.onNeuVideoPlayerFirstFrameDisplayed();
                }
            } else if (started && mDecoder.isEnd()) {
                // End of stream is reported once; after that the loop idles until it is stopped.
                if (!eosReported) {
                    eosReported = true;
                    mListener.onVideoPlayerEOS();
                }
                Util.msleep(5);
            } else {
                // A short sleep when there is nothing to render keeps the loop from spinning.
                Util.msleep(1);
            }
        }
        NLog.d(TAG, "VideoDecodeThread - exit.");
    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        // Posting moves the listener call onto the event handler's thread instead of the
        // decoder's. Without a handler or listener, the error is dropped.
        if (mEventHandler != null && mListener != null) {
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onVideoError(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onException(final Exception e) {
        if (mEventHandler != null && mListener != null) {
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onVideoException(e);
                }
            });
        }
    }

    private class VideoDecodeThread extends ThreadEx {
        VideoDecodeThread() {
            setName("VideoDecodeThread-MediaCodec");
            // Priority 10 is Thread.MAX_PRIORITY.
            setPriority(10);
        }

        @Override
        public void run() {
            onDecodeVideo();
        }
    }
}
