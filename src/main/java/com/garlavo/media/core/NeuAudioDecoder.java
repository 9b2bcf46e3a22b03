/*
 * Decodes AAC audio with an Android MediaCodec and hands the PCM result to a listener. The codec
 * is created lazily on the first write, once codec-specific data has been set, and gets a
 * MediaCrypto when a DRM session manager is present. write() feeds one compressed sample per call
 * and records its DTS in a FIFO. read() drains one decoded buffer and pairs it with the oldest
 * recorded DTS. flush() sends end of stream and then calls read() until it reports nothing more.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Log;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;

import java.nio.ByteBuffer;
import java.util.Vector;

@TargetApi(16)
public class NeuAudioDecoder
{
    public final static String TAG = "NeuAudioDecoder";

    /**
     * Callbacks through which decoded audio leaves the decoder; the listener owns sample
     * allocation, and onException receives the exceptions caught during init, write and read.
     */
    public interface OnNeuAudioDecoderListener
    {
        // Called before pushing a raw sample, to obtain an empty sample of the given size.
        DataType.AudioRawSample onNeuAudioDecoderAllocSample(int size);

        /**
         * Receives a sample whose data, config (rate, channels, bits) and, when one was queued,
         * DTS have been filled in.
         */
        void onNeuAudioDecoderPushSample(DataType.AudioRawSample sample);

        void onNeuAudioDecoderOutputFormatChanged(int channelCount, int
                bitsPerSample, int sampleRate);

        void onError(int errorCode, String errorMsg);

        void onException(Exception e);
    }

    /**
     * Null until maybeInitMediaCodec succeeds, and again after stop(), so the next write()
     * rebuilds the codec.
     */
    private MediaCodec mCodec = null;

    private StreamingDrmSessionManager mDrmSessionManager = null;

    private MediaCodec.BufferInfo mOutputBufferInfo = null;
    private MediaFormat mMediaFormat = null;

    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;

    /**
     * Stays -1 until a write() dequeues an input buffer.
     */
    private int mInputIndex = -1;
    /**
     * Index of a dequeued output buffer not yet released, or -1 when none is held; read() only
     * dequeues a new one when this is negative.
     */
    private int mOutputIndex = -1;

    /**
     * Passed to the codec as "csd-0"; without it the codec is never created.
     */
    private ByteBuffer mExtraData = null;

    private OnNeuAudioDecoderListener mNeuAudioDecoderListener = null;

    // Audio raw sample config.
    private int mChannelCount = 2;
    private int mBitsPerSample = 16;
    private int mSampleRate = 44100;

    /**
     * DTS values in the order samples were queued, consumed oldest-first by read(), which assumes
     * decoded buffers come out in input order.
     */
    private Vector<Long> mSampleDts = new Vector<>();

    public NeuAudioDecoder(){}

    public void setDrmSessionMgr(StreamingDrmSessionManager drmSessionMgr)
    {
        mDrmSessionManager = drmSessionMgr;
    }

    public void setAudioDecoderListener(OnNeuAudioDecoderListener listener)
    {
        mNeuAudioDecoderListener = listener;
    }

    /**
     * A null argument is ignored, so earlier extra data is kept.
     */
    public void setExtraData(ByteBuffer extra)
    {
        if (extra != null)
        {
            mExtraData = extra;
        }
    }

    /**
     * Performs no work; the codec is created on demand by write().
     */
    public boolean start()
    {
        return true;
    }

    /**
     * The nested finally blocks make release() run even if stop() throws, and clear the reference
     * and DTS queue even if release() throws; the exception still propagates to the caller.
     */
    public void stop()
    {
        if (mCodec != null)
        {
            try
            {
                mCodec.stop();
            }
            finally
            {
                try
                {
                    mCodec.release();
                }
                finally
                {
                    mCodec = null;
                    mSampleDts.clear();
                }
            }
        }
    }

    /**
     * Returns the input buffer index used, or -1 when the codec could not be created or no input
     * buffer became free within 1 ms, in which case the sample is dropped.
     */
    public int write(DataType.StreamSample sample)
    {
        int index = -1;
        if (maybeInitMediaCodec())
        {
            mInputIndex = dequeueInputBuffer();
            if (mInputIndex >= 0)
            {
                if (sample != null)
                {
                    // Recorded for every non-null sample before the data check, so an empty sample
                    // still adds a DTS.
                    mSampleDts.add(sample.dts);
                    if (!sample.isEncrypted)
                    {
                        if (sample.data != null && sample.size > 0)
                        {
                            try
                            {
                                // Skip the 7-byte sample header.
                                ByteBuffer inputBuffer = mCodec.getInputBuffers()[mInputIndex];
                                inputBuffer.clear();
                                // Example: a 400-byte sample copies bytes 7..399, so 393 bytes are
                                // queued with the sample's PTS.
                                inputBuffer.put(sample.data, 7, sample.size - 7);
                                mCodec.queueInputBuffer(mInputIndex, 0, sample.size - 7, sample.pts, 0);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                if (mNeuAudioDecoderListener != null)
                                {
                                    mNeuAudioDecoderListener.onException(e);
                                }
                            }
                        }
                        else
                        {
                            // A sample with no data marks end of stream.
                            mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                    else  // Encrypted path
                    {
                        if (sample.data != null && sample.size > 0)
                        {
                            try
                            {
                                boolean isEncrypted = sample.isEncrypted;
                                ByteBuffer inputBuffer = mInputBuffers[mInputIndex];
                                inputBuffer.clear();
                                inputBuffer.put(sample.data, 7, sample.size - 7);

                                if (isEncrypted)
                                {
                                    // Builds the subsample layout from the sample's metadata,
                                    // starting at offset 0.
                                    MediaCodec.CryptoInfo cryptoInfo = CryptoInfoHelper.parseCryptoInfo(sample.metaData, sample.metaSize, 0);
                                    if (cryptoInfo == null)
                                    {
                                        NLog.e(TAG, "NeuVideoDecoder, No CryptoInfo in Sample");
                                        // Without crypto info the data is not decoded; an
                                        // end-of-stream buffer is queued in its place.
                                        mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    }
                                    else
                                    {
                                        // The secure call takes no size argument; the bytes to
                                        // decrypt come from the subsample sizes in cryptoInfo.
                                        mCodec.queueSecureInputBuffer(mInputIndex, 0, cryptoInfo, sample.pts, 0);
                                    }
                                }
                                else
                                {
                                    mCodec.queueInputBuffer(mInputIndex, 0, sample.size - 7, sample.pts, 0);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                if (mNeuAudioDecoderListener != null)
                                {
                                    mNeuAudioDecoderListener.onException(e);
                                }
                            }
                        }
                        else
                        {
                            mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
                else
                {
                    // A null sample means end of stream; it carries no data, so it is queued through
                    // the plain call even when a DRM manager is set.
                    mCodec.queueInputBuffer(mInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                return mInputIndex;
            }
        }
        return index;
    }

    /**
     * Returns true when it handled a buffer or a format or buffer-set change, so callers can loop
     * until false.
     */
    public boolean read()
    {
        if (mCodec == null)
        {
            return false;
        }

        try
        {
            if (mOutputIndex < 0)
            {
                // The timeout is in microseconds, so a drain loop waits at most 50 µs per call
                // when no output is ready.
                mOutputIndex = mCodec.dequeueOutputBuffer(mOutputBufferInfo, 50L);
            }

            if (mOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                return false;
            }
            else if (mOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                mMediaFormat = mCodec.getOutputFormat();
                parseMediaFormat();
                // Reports the channel count and sample rate just parsed, plus the unchanged bits
                // per sample.
                mNeuAudioDecoderListener.onNeuAudioDecoderOutputFormatChanged(mChannelCount, mBitsPerSample, mSampleRate);
                return true;
            }
            else if (mOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                // Refreshes the cached arrays; later reads index mOutputBuffers with the new
                // buffer indices.
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
                return true;
            }
            else if (mOutputIndex < 0)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (mNeuAudioDecoderListener != null)
            {
                mNeuAudioDecoderListener.onException(e);
            }
        }

        // An exception in the block above can leave mOutputIndex negative, so this check prevents
        // indexing the buffer array with it.
        if (mOutputIndex < 0) // filter again.
        {
            return false;
        }

        // Real access to the output buffer.
        try
        {
            ByteBuffer outputBuffer = mOutputBuffers[mOutputIndex];
            // The codec's valid PCM starts at info.offset; get() then copies as many bytes as
            // sample.data holds, which is sized from info.size.
            outputBuffer.position(mOutputBufferInfo.offset);
            int pcmLen = mOutputBufferInfo.size;
            DataType.AudioRawSample sample = mNeuAudioDecoderListener.onNeuAudioDecoderAllocSample(pcmLen);
            sample.config.sampleRateInHz = mSampleRate;
            sample.config.channelCount = mChannelCount;
            sample.config.bitsPerSample = mBitsPerSample;
            outputBuffer.get(sample.data); // get from output(decoded) buffer.
            // Without a queued DTS the sample keeps whatever DTS the allocator gave it.
            if (!mSampleDts.isEmpty())
            {
                sample.dts = mSampleDts.elementAt(0);
                mSampleDts.removeElementAt(0);
            }
            mNeuAudioDecoderListener.onNeuAudioDecoderPushSample(sample);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (mNeuAudioDecoderListener != null)
            {
                mNeuAudioDecoderListener.onException(e);
            }
        }
        // Runs even when copying failed, so the codec gets its buffer back and decoding does not
        // stall.
        mCodec.releaseOutputBuffer(mOutputIndex, false);  // Must call.
        mOutputIndex = -1;
        return true;
    }

    public void flush()
    {
        // Queues end of stream first so the codec emits its remaining output, then reads until a
        // call finds no buffer ready.
        write(null);
        while (read()) ;
    }

    /**
     * Returns true when a codec exists or was just created; returns false when no extra data is
     * set, when creation fails, or when DRM is configured but no MediaCrypto is available yet, so
     * write() retries on its next call.
     */
    private boolean maybeInitMediaCodec()
    {
        if (mCodec != null)
        {
            return true;
        }

        boolean retVal = false;
        if (mExtraData != null)
        {
            try
            {
                // Uses the current rate and channel count, which after a stop() are the values
                // last parsed from the previous codec's output format.
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannelCount);
                format.setByteBuffer("csd-0", mExtraData);
                mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                MediaCrypto mediaCrypto = null;
                if (mDrmSessionManager != null)
                {
                    mediaCrypto = mDrmSessionManager.getMediaCrypto();
                    if (mediaCrypto == null)
                    {
                        Log.e(TAG, "initMediaCodec: audio mediaCrypto == null");
                        mCodec = null;
                        return retVal;
                    }
                }
                // A null surface is passed because output is raw PCM read from buffers.
                mCodec.configure(format, null, mediaCrypto, 0);
                mCodec.start();
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
                mOutputBufferInfo = new MediaCodec.BufferInfo();
                // Index state is reset so nothing from a previous codec instance is reused.
                mMediaFormat = null;

                mInputIndex = -1;
                mOutputIndex = -1;
                retVal = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (mNeuAudioDecoderListener != null)
                {
                    mNeuAudioDecoderListener.onException(e);
                }
            }
        }
        return retVal;
    }

    /**
     * Waits up to 1 ms (1000 µs); on an exception or timeout the returned index is negative.
     */
    private int dequeueInputBuffer()
    {
        int index = -1;
        try
        {
            index = mCodec.dequeueInputBuffer(1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (mNeuAudioDecoderListener != null)
            {
                mNeuAudioDecoderListener.onException(e);
            }
        }
        return index;
    }


    /**
     * Reads only these two keys; bits per sample is left as is.
     */
    private void parseMediaFormat()
    {
        mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }
}
