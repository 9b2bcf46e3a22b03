/*
 * Runs an Android MediaCodec video decoder as a synchronous loop that the caller polls.
 * Codec-specific data from setVPS, setCSD0 and setCSD1, along with an optional DRM session, are
 * applied in start. start picks a secure or regular decoder and configures it on a surface. write
 * queues one sample per call, and a null sample means end of stream. read dequeues a decoded frame
 * index and restores its timestamp to the stream's time base, and render then releases that index.
 * The expected order is: set data and DRM, start, loop write/read/render, writeEnd, poll isEnd
 * until true, then stop.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;
import com.garlavo.media.core.mediacodec.MediaCodecInfo;
import com.garlavo.media.core.mediacodec.MediaCodecUtil;

import java.nio.ByteBuffer;

@TargetApi(16)
public class NeuVideoDecoder
{
    public final static String TAG = "NeuVideoDecoder";
    /**
     * Number of reads after writeEnd that are allowed before end of stream is forced; read sets
     * mIsEnd on the 101st such read if the codec never flags it.
     */
    public final static int RETRY_COUNT = 100;

    public interface OnNeuVideoDecoderListener
    {
        public void onError(int errorCode, String errorMessage);
        public void onException(Exception e);
    }

    private MediaCodec mCodec = null;
    private MediaFormat mMediaFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * -1 means unset; the first non-empty written sample's pts becomes the base that input
     * timestamps are made relative to and that read adds back.
     */
    private long mBaseTimestamp = -1;
    private long mTimestamp = 0;
    /**
     * Counts queued samples; read returns nothing and writeEnd does nothing until it is above
     * zero.
     */
    private long mWriteCount = 0;
    private long mReadCount = 0;
    private boolean mIsWriteEnd = false;
    private boolean mIsEnd = false;
    /**
     * Incremented by read only after writeEnd, and compared against RETRY_COUNT.
     */
    private int mRetryCount = 0;
    private byte[] mVPS = null;
    private byte[] mCSD0 = null;
    private byte[] mCSD1 = null;
    private String mLastError = "";
    private StreamingDrmSessionManager mDrmSessionManager = null;
    private MediaCodecInfo mMediaCodecInfo = null;
    private NeuVideoDecoder.OnNeuVideoDecoderListener mVideoListener = null;

    public NeuVideoDecoder() {
    }

    public void setVideoDecoderListener(NeuVideoDecoder.OnNeuVideoDecoderListener listener) {
        mVideoListener = listener;
    }

    public String getLastError() {
        return mLastError;
    }

    /**
     * False until start has looked up codec info.
     */
    public boolean isSupportAdaptive() {
        return (mMediaCodecInfo != null ? mMediaCodecInfo.adaptive : false);
    }

    public void setDrmSessionMgr(StreamingDrmSessionManager drmSessionManager) {
        mDrmSessionManager = drmSessionManager;
    }

    /**
     * Copies size bytes starting at offset, so the caller may reuse its array; null clears the
     * stored data.
     */
    public void setVPS(byte[] data, int offset, int size) {
        if (data != null) {
            mVPS = new byte[size];
            System.arraycopy(data, offset, mVPS, 0, size);
        } else {
            mVPS = null;
        }
    }

    /**
     * Used as csd-0 on its own when no VPS is set, otherwise appended after the VPS.
     */
    public void setCSD0(byte[] data, int offset, int size) {
        if (data != null) {
            mCSD0 = new byte[size];
            System.arraycopy(data, offset, mCSD0, 0, size);
        } else {
            mCSD0 = null;
        }
    }

    public void setCSD1(byte[] data, int offset, int size) {
        if (data != null) {
            mCSD1 = new byte[size];
            System.arraycopy(data, offset, mCSD1, 0, size);
        } else {
            mCSD1 = null;
        }
    }

    /**
     * Resets all per-stream counters, then builds and starts a codec. It returns false, with
     * mCodec null, if DRM gives no crypto, the codec can't be created, or any step throws.
     */
    public boolean start(String type, int width, int height, Surface surface) {
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        mRetryCount = 0;
        try {
            MediaCrypto mediaCrypto = null;
            // With a DRM manager set, a missing MediaCrypto aborts before any codec is created.
            if (mDrmSessionManager != null) {
                mediaCrypto = mDrmSessionManager.getMediaCrypto();
                if (mediaCrypto == null) {
                    Log.e(TAG, "start: mediaCrypto == null");
                    mCodec = null;
                    return false;
                }
            }

            boolean isEmulator;
            String cpuAbi;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cpuAbi = Build.CPU_ABI;
            } else {
                cpuAbi = Build.SUPPORTED_ABIS[0];
            }

            // An x86 ABI is treated as an emulator, which forces the non-secure path below; an
            // unrecognised ABI is treated as a real device.
            if (cpuAbi.toLowerCase().contains("x86")) {
                isEmulator = true;
            } else if (cpuAbi.toLowerCase().contains("arm")) {
                isEmulator = false;
            } else {
                isEmulator = false;
                Log.w(TAG, "start: Unknown");
            }

            boolean needSecureDecoder = (mediaCrypto != null
                    ? mediaCrypto.requiresSecureDecoderComponent(type)
                    : false);

            boolean useNonSecureCodec = Util.needChangeToNonSecureCodec(Build.BRAND, Build.MODEL);
            if (isEmulator || useNonSecureCodec) {
                needSecureDecoder = false;
            }
            // The secure lookup comes first, and the non-secure lookup fills mMediaCodecInfo if it
            // fails so isSupportAdaptive still has an answer.
            mMediaCodecInfo = MediaCodecUtil.getDecoderInfo(type, needSecureDecoder);
            if (mMediaCodecInfo == null) {
                mMediaCodecInfo = MediaCodecUtil.getDecoderInfo(type, false);
            }
            // Only the secure case needs the named component; otherwise the platform picks a
            // decoder for the MIME type.
            if (needSecureDecoder == false) {
                mCodec = MediaCodec.createDecoderByType(type);
            } else {
                if (mMediaCodecInfo != null) {
                    mCodec = MediaCodec.createByCodecName(mMediaCodecInfo.name);
                } else {
                    mCodec = MediaCodec.createDecoderByType(type);
                }
            }
            if (mCodec == null) {
                return false;
            }
            MediaFormat format = MediaFormat.createVideoFormat(type, width, height);
            if (mVPS == null) {
                if (mCSD0 != null) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(mCSD0));
                }
                if (mCSD1 != null) {
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(mCSD1));
                }
            } else {
                // With a VPS, the three blobs are joined into a single csd-0 in the order VPS,
                // CSD0, CSD1; for example 24 + 40 + 8 bytes give a 72-byte buffer.
                int newSize = mVPS.length + mCSD0.length + mCSD1.length;
                byte[] newCSD0 = new byte[newSize];
                int offset = 0;
                System.arraycopy(mVPS, 0, newCSD0, offset, mVPS.length);
                offset += mVPS.length;
                System.arraycopy(mCSD0, 0, newCSD0, offset, mCSD0.length);
                offset += mCSD0.length;
                System.arraycopy(mCSD1, 0, newCSD0, offset, mCSD1.length);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(newCSD0));
            }
            mCodec.configure(format, surface, mediaCrypto, 0);
            mCodec.start();
        } catch (Exception e) {
            // On failure the partly built codec is released and nulled, so the return below is
            // false.
            mLastError = e.toString();
            e.printStackTrace();
            if (mCodec != null) {
                try {
                    mCodec.release();
                } catch (Exception releaseException) {
                    releaseException.printStackTrace();
                }
            }
            mCodec = null;
            if (mVideoListener != null) {
                mVideoListener.onException(e);
            }
        }
        return (mCodec != null);
    }

    /**
     * stop and release are tried separately so a failing stop still releases the codec.
     * mRetryCount, mMediaFormat and mMediaCodecInfo are left as they are here; start resets
     * mRetryCount.
     */
    public void stop() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mCodec.release();
            } catch (Exception e) {
                if (mVideoListener != null) {
                    mVideoListener.onException(e);
                }
            }
            mCodec = null;
        }
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;

        Log.d(TAG, "stop");
    }

    protected int dequeueInputBuffer() {
        int index = -1;
        try {
            // The timeout is 1000 microseconds; the codec reports a negative index when no buffer
            // frees up in that time, and an exception also yields -1.
            index = mCodec.dequeueInputBuffer(1000);
        } catch (Exception e) {
            e.printStackTrace();
            if (mVideoListener != null) {
                mVideoListener.onException(e);
            }
        }
        return index;
    }

    /**
     * Returns the input buffer index used, or -1 when there is no codec or no free input buffer,
     * in which case the sample was not consumed and must be written again.
     */
    public int write(DataType.StreamSample sample) {
        int inputIndex = -1;
        if (mCodec == null) {
            return inputIndex;
        }
        inputIndex = dequeueInputBuffer();
        if (inputIndex < 0) {
            return -1;
        }

        // A null sample queues an empty buffer flagged end-of-stream and leaves mWriteCount
        // unchanged.
        if (sample == null) {
            if (mDrmSessionManager != null) {
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        } else if (sample.isEncrypted == false) {
            if (sample.data == null || sample.size <= 0) {
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                try {
                    ByteBuffer inputBuffer = mCodec.getInputBuffers()[inputIndex];
                    inputBuffer.clear();
                    inputBuffer.put(sample.data, 0, sample.size);

                    // Timestamps go in relative to the first sample: pts 5000000 then 5040000 are
                    // queued as 0 and 40000.
                    if (mBaseTimestamp == -1) {
                        mBaseTimestamp = sample.pts;
                    }
                    mCodec.queueInputBuffer(inputIndex, 0, sample.size, sample.pts - mBaseTimestamp, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mVideoListener != null) {
                        mVideoListener.onException(e);
                    }
                }
                // Counted even if queueing threw above.
                mWriteCount++;
            }
        } else {
            if (sample.data == null || sample.size <= 0) {
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                // For key frames, the crypto range starts at the NAL unit following the parameter set
                int range_offset = 0;
                // Only key frames are searched. Codec value 2 uses the H.264 search and 4 the HEVC
                // search, and any other value gives -1. The next NAL start after the match becomes
                // range_offset, which stays 0 if either search returns 0 or less.
                if (sample.isKey) {
                    int nalOffset = (sample.codec == 2 ?
                                AVCHEVCUtil.findH264NALType(sample.data, 0, sample.size, 8) :
                                (sample.codec == 4 ?
                                AVCHEVCUtil.findHEVCNALType(sample.data, 0, sample.size, 34) :
                                -1));
                    if (nalOffset > 0) {
                        int nalOffset1 = AVCHEVCUtil.findH264NAL(sample.data, nalOffset + 1, sample.size, true);
                        if (nalOffset1 > 0) {
                            range_offset = nalOffset1;
                        }
                    }
                }

                try {
                    boolean isSecure = sample.isEncrypted;
                    ByteBuffer inputBuffer = mCodec.getInputBuffers()[inputIndex];
                    inputBuffer.clear();
                    inputBuffer.put(sample.data, 0, sample.size + 0);
                    if (mBaseTimestamp == -1) {
                        mBaseTimestamp = sample.pts;
                    }
                    if ( isSecure == true) {
                        // If the sample's metadata yields no CryptoInfo, an end-of-stream buffer
                        // is queued in its place, which ends decoding.
                        MediaCodec.CryptoInfo cryptoInfo = CryptoInfoHelper.parseCryptoInfo(sample.metaData, sample.metaSize, range_offset);
                        if (cryptoInfo == null) {
                            NLog.e(TAG, "NeuVideoDecoder, No CryptoInfo in Sample");
                            mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            mCodec.queueSecureInputBuffer(inputIndex, 0, cryptoInfo, sample.pts - mBaseTimestamp, 0);
                        }
                    } else {
                        mCodec.queueInputBuffer(inputIndex, 0, sample.size, sample.pts - mBaseTimestamp, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mVideoListener != null) {
                        mVideoListener.onException(e);
                    }
                }
                mWriteCount++;
            }
        }
        return inputIndex;
    }

    public int writeEnd() {
        int inputIndex = -1;
        // Sends end of stream at most once and only after at least one sample; otherwise it
        // returns -1 without touching the codec.
        if (mWriteCount > 0 && mIsWriteEnd == false) {
            mIsWriteEnd = true;
            mRetryCount = 0;
            inputIndex = write(null);
        }
        return inputIndex;
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    public int getVideoWidth() {
        int width = 0;
        if (mMediaFormat != null) {
            // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give 1920. KEY_WIDTH is
            // used when crop keys are absent, and 0 is returned before any output format change.
            if (mMediaFormat.containsKey("crop-right") && mMediaFormat.containsKey("crop-left")) {
                width = mMediaFormat.getInteger("crop-right") - mMediaFormat.getInteger("crop-left") + 1;
            } else if (mMediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                width = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            }
        }
        return width;
    }

    public int getVideoHeight() {
        int height = 0;
        if (mMediaFormat != null) {
            if (mMediaFormat.containsKey("crop-bottom") && mMediaFormat.containsKey("crop-top")) {
                height = mMediaFormat.getInteger("crop-bottom") - mMediaFormat.getInteger("crop-top") + 1;
            } else if (mMediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                height = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            }
        }
        return height;
    }

    public int read() {
        int index = -1;
        if (mCodec == null) {
            return index;
        }
        // Nothing is dequeued until a sample has been written.
        if (mWriteCount > 0) {
            try {
                index = mCodec.dequeueOutputBuffer(mBufferInfo, 1000);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsEnd = true;
                }
                // Every read after writeEnd counts, whether or not it produced a frame.
                if (mIsWriteEnd == true) {
                    mRetryCount++;
                }
                if (mIsWriteEnd == true && mIsEnd == false && mRetryCount > RETRY_COUNT) {
                    Log.d(TAG, String.format("Retry count > %d, set EOS flag.", RETRY_COUNT));
                    mIsEnd = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mVideoListener != null) {
                    mVideoListener.onException(e);
                }
            }
            // Stores the new output format, which getVideoWidth and getVideoHeight read.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                try {
                    mMediaFormat = mCodec.getOutputFormat();
                } catch (Exception e) {
                    mMediaFormat = null;
                    e.printStackTrace();
                    if (mVideoListener != null) {
                        mVideoListener.onException(e);
                    }
                }
            }
            if (index >= 0) {
                // Adds the base back so the caller sees the stream's own time: 40000 + 5000000
                // gives 5040000.
                mTimestamp = mBufferInfo.presentationTimeUs + mBaseTimestamp;
                if (mReadCount <= 0) {
                }
                mReadCount++;
            }
        }
        // Informational codes (format or buffers changed) are reported as -1
        return (index >= 0 ? index : -1);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * The index must come from read; passing true draws the frame to the configured surface, and
     * false discards it. Either way the buffer returns to the codec.
     */
    public void render(int index, boolean render) {
        if (mCodec == null || index < 0) {
            return;
        }
        try {
            mCodec.releaseOutputBuffer(index, render);
        } catch (Exception e) {
            e.printStackTrace();
            if (mVideoListener != null) {
                mVideoListener.onException(e);
            }
        }
    }
}
