/*
 * Plays audio through an Android AudioTrack fed by up to three worker threads. In external-codec
 * mode, compressed samples given to pushStreamSample queue in mSourceSamples; the decode thread
 * waits for playback and the DRM session, then writes them to a NeuAudioDecoder, whose callbacks
 * queue decoded PCM in mAudioRawSamples. The feed thread hands each raw sample to the listener,
 * reads processed PCM back, and writes it to the track, carrying unwritten bytes to the next pass;
 * otherwise it reads PCM straight from the listener. A polling thread reports playback time from
 * the track head, and stop() halts the threads before releasing the track and resetting state.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.garlavo.media.core.drm.StreamingDrmSessionManager;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the decoder's listener, so decoded samples come back through
 * onNeuAudioDecoderAllocSample and onNeuAudioDecoderPushSample on the decoder's side.
 */
public class NeuAudioPlayer implements NeuAudioDecoder.OnNeuAudioDecoderListener {
	public final static String TAG = "NeuAudioPlayer";

	/**
	 * Callbacks into the owner: the player asks for more source samples, passes decoded PCM out
	 * with its format, reads processed PCM back into its own buffer (the return value is the byte
	 * count), and reports position, errors and end of stream.
	 */
	public interface OnNeuAudioPlayerListener {
		int onNeuAudioPlayerReadAudioSample(int streamType);

		void onNeuAudioPlayerWritePCMAudioSample(byte[] buffer, int size, long dts, int channels, int bitsPerSample,
				int sampleRate,  boolean isFormatChange, boolean isEOS);
		int onNeuAudioPlayerReadPCMAudioSample(byte[] buffer);
		void onNeuAudioPlayerUpdatePosition(long startPositionMs, long endPositionMs);

		void onAudioError(int status, String msg);
		void onAudioException(Exception e);
		void onAudioPlayerEOS();
	}

	private AudioTrack mAudioTrack = null;

	private int mChannels = 2;
	private int mBitsPerSample = 16;
	private int mSampleRate = 44100;

	/**
	 * Format of the last raw sample handed to the listener; zeroed by init() and stop() so the
	 * first sample with a nonzero format is flagged as a format change.
	 */
	private int mLastSampleRate = 0;
	private int mLastBitsPerSample = 0;
	private int mLastChannels = 0;

	/**
	 * Four times the platform minimum, computed when a track is created.
	 */
	private int mBufferBytes = 0;
	/**
	 * Grows by 2^31 frames each time the polled head position wraps, and is added to the head
	 * before converting to time.
	 */
	private long mWrapAroundFrames = 0;
	/**
	 * Base offset added to every reported time; only stop() writes it in the code here.
	 */
	private long mCurrentPosition = 0;

	/**
	 * Negative means never set; maybeInitAudioTrack turns a pair of negatives into full volume.
	 */
	private float mLeftVolume = -1.0f;
	private float mRightVolume = -1.0f;

	/**
	 * mSampleBuffer receives PCM from the listener; mRemainBuffer keeps bytes the track did not
	 * accept so they are written first on the next pass.
	 */
	private byte[] mSampleBuffer = new byte[65536];
	private byte[] mRemainBuffer = new byte[65536];
	private boolean mIsPlaying = false;
	private boolean mIsPaused = false;
	/**
	 * Last codec config pulled from the stream; compared against new samples to detect a format
	 * change and given to each new decoder.
	 */
	private ByteBuffer mExtraData    = null;

	private String mLastError = "";

	private OnNeuAudioPlayerListener mPlayerListener = null;
	/**
	 * True: samples are decoded here by the decode thread. False: the listener supplies PCM
	 * directly and no decode thread is started.
	 */
	private boolean mAudioCodecExternal = true;

	private NeuAudioDecoder mAudioDecoder = null;
	private StreamingDrmSessionManager mDrmSessionManager = null;

	private FeedAudioTrackThread   mFeedAudioTrackThread   = null;
	private UpdatePositionThread   mUpdatePositionThread   = null;
	private AudioDecodeThread      mAudioDecodeThread      = null;


	/**
	 * The two "cache" lists are free pools of reusable samples, the other two are FIFO queues
	 * between threads; each list is guarded by its own monitor.
	 */
	private List<DataType.StreamSample> mCacheSamples    = new LinkedList<DataType.StreamSample>();
	private List<DataType.StreamSample> mSourceSamples   = new LinkedList<DataType.StreamSample>();
	private List<DataType.AudioRawSample> mCachedAudioRawSamples = new LinkedList<DataType.AudioRawSample>();
	private List<DataType.AudioRawSample> mAudioRawSamples = new LinkedList<DataType.AudioRawSample>();

	/**
	 * Guards mEOS and mPCMResampleEnd, which are set by callers and read by the worker threads.
	 */
	private final Object mLock = new Object();

	private boolean mEOS = false;
	private boolean mPCMResampleEnd = false;

	public void setListener(OnNeuAudioPlayerListener listener) {
		mPlayerListener = listener;
	}

	/**
	 * One-shot flag: the feed thread clears it on reading and then raises onAudioPlayerEOS.
	 */
	public void setPCMResampleEnd() {
		synchronized (mLock) {
			mPCMResampleEnd = true;
		}
	}

	public void setSourceEOS(boolean eos) {
		synchronized (mLock) {
			mEOS = eos;
		}
	}

	public void setDrmSessionMgr(StreamingDrmSessionManager manager){
		mDrmSessionManager = manager;
	}

	public void setAudioCodecExternal(boolean external) {
		mAudioCodecExternal = external;
	}

	/**
	 * Builds the track with the current format fields (44100 Hz, 16-bit, stereo unless changed).
	 * Returns true even when track creation fails; that shows up through getLastError() and
	 * isStopped().
	 */
	public boolean init() {
		mLastError = "";
		mLastSampleRate = 0;
		mLastBitsPerSample = 0;
		mLastChannels = 0;
		maybeInitAudioTrack();
		return true;
	}

	public String getLastError() {
		return mLastError;
	}

	/**
	 * The decoder is built with whatever mExtraData holds at that moment, so releaseAudioDecoder()
	 * followed by this call yields a decoder for the new config. Always returns true.
	 */
	private boolean maybeInitAudioDecoder() {
		if (mAudioDecoder == null) {
			mAudioDecoder = new NeuAudioDecoder();
			mAudioDecoder.setDrmSessionMgr(mDrmSessionManager);
			mAudioDecoder.setAudioDecoderListener(this);
			mAudioDecoder.setExtraData(mExtraData);
			mAudioDecoder.start();
		}
		return true;
	}

	/**
	 * Only samples longer than 7 bytes are inspected. The first config found counts as a change,
	 * and a differing config replaces mExtraData, so asking again about the same sample returns
	 * false.
	 */
	private boolean audioFormatChanged(DataType.StreamSample streamSample) {
		if (streamSample != null && streamSample.data != null && streamSample.size > 7 ) {
			ByteBuffer extraData = AACUtil.extractCSD0(streamSample.data, streamSample.size);
			if (extraData != null) {
				if (mExtraData == null) {
					mExtraData = extraData;
					return true;
				}
				else {
					// ByteBuffer.equals compares only the remaining bytes, so both buffers are
					// rewound to compare their whole content.
					mExtraData.position(0);
					extraData.position(0);
					if (!mExtraData.equals(extraData)) {
						mExtraData = extraData;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * After this the field is null, and the next maybeInitAudioDecoder call creates a fresh
	 * decoder.
	 */
	private void releaseAudioDecoder() {
		if (mAudioDecoder != null) {
			mAudioDecoder.flush();
			mAudioDecoder.stop();
			mAudioDecoder = null;
		}
	}

	/**
	 * Does nothing while a track exists. The position thread polls mAudioTrack, so it is stopped
	 * before the track is rebuilt and started again afterwards, even if creation failed.
	 */
	private boolean maybeInitAudioTrack() {
		if (mAudioTrack == null) {
			if (mUpdatePositionThread != null) {
				mUpdatePositionThread.stopAndWait();
				mUpdatePositionThread = null;
			}

			int     audioFormat   = (mBitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
			int     channelConfig = (mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
			mBufferBytes = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, audioFormat) * 4;

			try {
				// use max volume as default
				if (mLeftVolume < 0.0f && mRightVolume < 0.0f) {
					mLeftVolume  = 1.0f;
					mRightVolume = 1.0f;
				}

				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig, audioFormat, mBufferBytes, AudioTrack.MODE_STREAM);
				// A volume stored by setVolume before the track existed is applied here, so it
				// carries over when the track is re-created.
				if (mLeftVolume >= 0.0f - 1e-4 || mRightVolume >= 0.0f - 1e-4) {
					mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
				}
			}
			catch (IllegalArgumentException e) {
				mLastError = e.toString();
				mAudioTrack = null;
			}

			// A track that was constructed but not initialized is released and dropped, leaving
			// write() returning -1 and isStopped() true.
			if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				mAudioTrack.release();
				mAudioTrack = null;
			}

			// If playback was already started, the newly created track starts at once.
			if (mIsPlaying && mAudioTrack != null) {
				mAudioTrack.play();
			}

			if (mUpdatePositionThread == null) {
				mUpdatePositionThread = new UpdatePositionThread(this);
				mUpdatePositionThread.start();
			}
		}
		return true;
	}

	/**
	 * Stored as well as applied, so a track created later gets the same volume.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		if (mAudioTrack != null) {
			mAudioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Returns -1 without a track, otherwise the AudioTrack.write result: bytes accepted or a
	 * negative error code.
	 */
	public int write(byte[] buffer, int offset, int size) {
		if (mAudioTrack == null) {
			return -1;
		}
		return mAudioTrack.write(buffer, offset, size);
	}

	/**
	 * Starts each worker at most once; the threads spin idle until mIsPlaying is set below.
	 */
	public void play() {
		if (mAudioCodecExternal && mAudioDecodeThread == null) {
			mAudioDecodeThread = new AudioDecodeThread(this);
			mAudioDecodeThread.start();
		}

		if (mFeedAudioTrackThread == null) {
			mFeedAudioTrackThread = new FeedAudioTrackThread(this);
			mFeedAudioTrackThread.start();
		}
		mIsPaused  = false;
		mIsPlaying = true;
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}


	/**
	 * The worker threads keep running but idle, because they check mIsPlaying.
	 */
	public void pause() {
		mIsPlaying = false;
		mIsPaused  = true;
		if (mAudioTrack != null) {
			mAudioTrack.pause();
		}
	}

	/**
	 * The feed and decode threads are stopped and awaited first, so neither touches the track or
	 * decoder while they are released.
	 */
	public void stop() {
		if (mFeedAudioTrackThread != null) {
			mFeedAudioTrackThread.stopAndWait();
			mFeedAudioTrackThread = null;
		}

		if (mAudioDecodeThread != null) {
			mAudioDecodeThread.stopAndWait();
			mAudioDecodeThread = null;
		}

		if (mUpdatePositionThread != null) {
			mUpdatePositionThread.stopAndWait();
			mUpdatePositionThread = null;
		}

		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.flush();
			mAudioTrack.release();
			mAudioTrack = null;
		}

		if (mAudioDecoder != null) {
			mAudioDecoder.stop();
			mAudioDecoder = null;
		}


		// Clearing the pools as well drops all reusable buffers; a later play() re-creates the
		// track lazily from the feed thread.
		mBufferBytes    = 0;
		mWrapAroundFrames   = 0;
		mCurrentPosition = 0;
		mExtraData = null;

		mEOS = false;
		mPCMResampleEnd = false;

		mIsPlaying      = false;
		mIsPaused       = false;

		mLastSampleRate = 0;
		mLastBitsPerSample = 0;
		mLastChannels = 0;

		mCacheSamples.clear();
		mSourceSamples.clear();
		mCachedAudioRawSamples.clear();
		mAudioRawSamples.clear();
		NLog.d(TAG, "NeuAudioPlayer - stop.");
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	public boolean isStopped() {
		return (mAudioTrack == null) ? true : false;
	}

	/**
	 * Rate is the sample rate times speed, truncated: 44100 at 1.5 gives 66150 Hz. A speed equal
	 * to 1.0 under Util.isDoubleEqual uses the exact sample rate. Returns -1 without a track.
	 */
	public int setPlaybackSpeed(double speed) {
		int result = -1;
		if (mAudioTrack != null) {
			int playbackFrequency = (int) (mSampleRate * speed);
			if (Util.isDoubleEqual(speed, 1.0)) {
				playbackFrequency = mSampleRate;
			}
			result = mAudioTrack.setPlaybackRate(playbackFrequency);
			NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", speed, playbackFrequency));
		}
		return result;
	}

	/**
	 * Types that DataType.SampleType.isSampleData rejects are dropped. The payload is copied into
	 * a pooled sample, so the caller can reuse its buffer; pts is set to dts, and any metadata
	 * marks the sample as encrypted. A zero-size sample is still queued.
	 */
	public void pushStreamSample(int codec, int type, long dts, byte[] buffer, int size, byte[] metaData, int metaSize) {
		if (!DataType.SampleType.isSampleData(type)){
			return;
		}
		DataType.StreamSample streamSample = allocStreamSample(size);
		streamSample.codec    = codec;
		streamSample.flags    = type;
		streamSample.dts      = dts;
		streamSample.pts      = dts;
		streamSample.width    = 0;
		streamSample.height   = 0;
		streamSample.isKey    = true;

		streamSample.size     = size;
		if (metaData != null && metaSize > 0) {
			streamSample.metaData = new byte[metaSize];
			streamSample.metaSize = metaSize;
			System.arraycopy(metaData, 0, streamSample.metaData, 0, metaSize);
			streamSample.isEncrypted = true;
		}
		else{
			streamSample.isEncrypted = false;
		}

		if (size > 0) {
			System.arraycopy(buffer,  0, streamSample.data, 0, size);
		}

		pushStreamSample(streamSample);
	}

	protected boolean hasStreamSample() {
		synchronized (mSourceSamples) {
			return !mSourceSamples.isEmpty() ? true : false;
		}
	}

	/**
	 * Takes the oldest pooled sample, or a new one. data is replaced only when it is too small, so
	 * it may be longer than requestSize; the size field marks the valid bytes.
	 */
	protected DataType.StreamSample allocStreamSample(int requestSize) {
		DataType.StreamSample streamSample = null;
		synchronized (mCacheSamples)	{
			if(!mCacheSamples.isEmpty()) {
				streamSample = mCacheSamples.get(0);
				mCacheSamples.remove(0);
			}
		}

		if (streamSample == null){
			streamSample = new DataType.StreamSample();
		}

		if (streamSample.data == null || streamSample.data.length < requestSize) {
			streamSample.data = new byte[requestSize];
		}
		return streamSample;
	}

	/**
	 * Fields are not reset here; pushStreamSample overwrites them on reuse.
	 */
	protected void releaseStreamSample(DataType.StreamSample streamSample) {
		synchronized (mCacheSamples) {
			mCacheSamples.add(streamSample);
		}
	}

	protected void pushStreamSample(DataType.StreamSample streamSample) {
		synchronized (mSourceSamples) {
			mSourceSamples.add(streamSample);
		}
	}

	/**
	 * FIFO: returns the oldest queued sample, or null when the queue is empty.
	 */
	protected DataType.StreamSample popStreamSample() {
		DataType.StreamSample result = null;
		synchronized (mSourceSamples) {
			if(!mSourceSamples.isEmpty()){
				result = mSourceSamples.get(0);
				mSourceSamples.remove(0);
			}
		}
		return result;
	}

	protected int audioRawSampleListLength() {
		synchronized (mAudioRawSamples) {
			return mAudioRawSamples.size();
		}
	}

	/**
	 * Growth is decided by the size field rather than the array length, and size is set only when
	 * a new array is allocated; a reused sample keeps its previous size value.
	 */
	protected DataType.AudioRawSample allocAudioRawSample(int requestSize) {
		DataType.AudioRawSample audioRawSample = null;
		synchronized (mCachedAudioRawSamples)	{
			if(!mCachedAudioRawSamples.isEmpty()) {
				audioRawSample = mCachedAudioRawSamples.get(0);
				mCachedAudioRawSamples.remove(0);
			}
		}

		if (audioRawSample == null){
			audioRawSample = new DataType.AudioRawSample();
		}

		if (audioRawSample.data == null || audioRawSample.size < requestSize){
			audioRawSample.data = new byte[requestSize];
			audioRawSample.size = requestSize;
		}
		return audioRawSample;
	}

	protected void releaseAudioRawSample(DataType.AudioRawSample audioRawSample) {
		synchronized (mCachedAudioRawSamples) {
			mCachedAudioRawSamples.add(audioRawSample);
		}
	}

	protected void pushAudioRawSample(DataType.AudioRawSample audioRawSample) {
		synchronized (mAudioRawSamples) {
			mAudioRawSamples.add(audioRawSample);
		}
	}

	protected DataType.AudioRawSample popAudioRawSample() {
		DataType.AudioRawSample result = null;
		synchronized (mAudioRawSamples) {
			if(!mAudioRawSamples.isEmpty()){
				result = mAudioRawSamples.get(0);
				mAudioRawSamples.remove(0);
			}
		}
		return result;
	}

	/**
	 * Ignored: the feed thread reads the format from each raw sample's config instead.
	 */
	public void onNeuAudioDecoderOutputFormatChanged(final int sampleRate, final int channels, final int bitsPerSample) {
	}

	public DataType.AudioRawSample onNeuAudioDecoderAllocSample(int size){
		return allocAudioRawSample(size);
	}

	public void onNeuAudioDecoderPushSample(DataType.AudioRawSample audioRawSample) {
		pushAudioRawSample(audioRawSample);
	}

	/**
	 * Runs on the decode thread until it is stopped, DRM reports state 0, or the codec mode is
	 * wrong. A sample the decoder refuses stays in pendingSample and is retried on the next pass.
	 */
	public void onDecodeAudio(){
		DataType.StreamSample pendingSample = null;
		// Once the DRM session is ready, it is not checked again for this thread's lifetime.
		boolean isDrmReady = false;
		while (mAudioDecodeThread.isRunning()) {
			if (!mAudioCodecExternal) {
				NLog.e(TAG, "AudioDecodeThread-MediaCodec - invalid use");
				break;
			}
			if (!mIsPlaying){
				Util.msleep(5);
				continue;
			}
			if(!isDrmReady && mDrmSessionManager != null){
				// state 0 ends decoding, state 4 means the session is ready, anything else is waited on
				final int state = mDrmSessionManager.getState();
				if(state == 0){
					break;
				}
				else if(state != 4){
					Util.msleep(5);
					continue;
				}
				isDrmReady = true;
			}

			if (!maybeInitAudioDecoder()) {
				NLog.e(TAG, "AudioDecodeThread-MediaCodec, init AudioDecoder failed");
				break;
			}

			// Backpressure: new input is fed only while fewer than 10 decoded samples wait for the
			// feed thread; otherwise it sleeps 1 ms.
			boolean canFeedInputSample = audioRawSampleListLength() < 10;
			boolean hasPendingSample = pendingSample != null || hasStreamSample();
			if (canFeedInputSample) {
				boolean readSourceEOS;
				// With nothing to decode, it asks the source for more unless end of stream is set,
				// then loops again at once.
				if (!hasPendingSample){
					synchronized (mLock) {
						readSourceEOS = mEOS;
					}
					if(!readSourceEOS) {
						// ask the source for more audio samples
						mPlayerListener.onNeuAudioPlayerReadAudioSample(8);
					}
					continue;
				}

				if (pendingSample == null){
					pendingSample = popStreamSample();
				}

				while (mAudioDecoder.read());

				// Writes until the decoder refuses input. On a format change the decoder is
				// released, so write is skipped (index -1) and the sample stays pending; next pass
				// maybeInitAudioDecoder builds a decoder with the new config, and the same sample
				// no longer reads as a change.
				while (pendingSample != null) {
					if(audioFormatChanged(pendingSample)) {
						releaseAudioDecoder();
					}
					int inputBufferIndex = mAudioDecoder != null ? mAudioDecoder.write(pendingSample) : -1;
					if(inputBufferIndex >= 0) {
						releaseStreamSample(pendingSample);
						pendingSample = null;
					}
					else {
						break;
					}
				}
			}
			else {
				Util.msleep(1);
			}
		}
		NLog.d(TAG, "AudioDecodeThread-MediaCodec - exit.");
	}

	/**
	 * Runs on the feed thread. Each pass writes leftover bytes first, else fetches one chunk of
	 * PCM, then sleeps 5 ms unless the whole chunk was written.
	 */
	public void onFeedAudioTrackData(){
		int sampleSize           = 0;
		boolean shouldWait       = false;
		int remainBytes          = 0;
		boolean eosSended = false;

		while (mFeedAudioTrackThread.isRunning()) {
			shouldWait  = true;
			if (mIsPlaying) {
				if (remainBytes > 0) {
					System.arraycopy(mRemainBuffer, 0, mSampleBuffer, 0, remainBytes);
					sampleSize = remainBytes;
				}
				else {
					if(mAudioCodecExternal){
						DataType.AudioRawSample audioRawSample = popAudioRawSample();
						if (audioRawSample != null) {
							// Flags a format change whenever rate, channels or bit depth differ
							// from the previous sample, so the listener can reconfigure before
							// reading back.
							if ( audioRawSample.config.sampleRateInHz  != mLastSampleRate
									|| audioRawSample.config.channelCount != mLastChannels
									|| audioRawSample.config.bitsPerSample != mLastBitsPerSample) {
								mLastSampleRate = audioRawSample.config.sampleRateInHz;
								mLastBitsPerSample = audioRawSample.config.bitsPerSample;
								mLastChannels = audioRawSample.config.channelCount;
								mPlayerListener.onNeuAudioPlayerWritePCMAudioSample(audioRawSample.data, audioRawSample.size, audioRawSample.dts, audioRawSample.config.channelCount, audioRawSample.config.bitsPerSample, audioRawSample.config.sampleRateInHz, true, false);

							}
							else {
								mPlayerListener.onNeuAudioPlayerWritePCMAudioSample(audioRawSample.data, audioRawSample.size, audioRawSample.dts, audioRawSample.config.channelCount, audioRawSample.config.bitsPerSample, audioRawSample.config.sampleRateInHz, false, false);
							}
							// The listener returns the processed bytes, which may be zero; the raw
							// sample goes back to the pool right after.
							sampleSize = mPlayerListener.onNeuAudioPlayerReadPCMAudioSample(mSampleBuffer);
							releaseAudioRawSample(audioRawSample);
							// Creates the track lazily, so a track released by stop() is rebuilt
							// once decoded data flows again.
							maybeInitAudioTrack();
						}
						else {
							// No decoded data: the resample-end flag is consumed once, and after
							// end of stream a single empty marker with both flags true is sent
							// before draining what the listener still holds.
							boolean pcmResampleEnd;
							synchronized (mLock) {
								pcmResampleEnd = mPCMResampleEnd;
								mPCMResampleEnd = false;
							}

							if (pcmResampleEnd) {
								mPlayerListener.onAudioPlayerEOS();
							}

							if (mEOS) {
								if(!eosSended) {
									eosSended = true;
									byte[] eosBuffer = new byte[1];
									eosBuffer[0] = 0;
									mPlayerListener.onNeuAudioPlayerWritePCMAudioSample(eosBuffer, 0, 0, 0, 0, 0, true, true);
								}
								sampleSize = mPlayerListener.onNeuAudioPlayerReadPCMAudioSample(mSampleBuffer);
							}
							else {
								sampleSize = 0;
							}
						}
					}
					else{
						// Direct-PCM mode: the listener fills mSampleBuffer itself, and end of
						// stream is reported whenever it has nothing left after mEOS is set.
						maybeInitAudioTrack();
						sampleSize = mPlayerListener.onNeuAudioPlayerReadPCMAudioSample(mSampleBuffer);
						if (mEOS && sampleSize <= 0){
							mPlayerListener.onAudioPlayerEOS();
						}
					}
				}

				// Full write: loop again without sleeping. Partial write, e.g. 1024 of 4096 bytes:
				// the remaining 3072 bytes from offset 1024 go to mRemainBuffer for the next pass.
				// A negative result leaves remainBytes at 0, so the next pass fetches new data.
				if (sampleSize > 0) {
					shouldWait  = false;
					remainBytes = 0;
					int nRet = write(mSampleBuffer, 0, sampleSize);
					if (nRet < 0) {
						NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", nRet));
						shouldWait = true;
					}
					else if (nRet < sampleSize) {
						if (nRet >= 0) {
							remainBytes = sampleSize - nRet;
							System.arraycopy(mSampleBuffer, nRet, mRemainBuffer, 0, remainBytes);
						}
						NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", nRet, sampleSize));
						shouldWait = true;
					}
					else if (nRet == sampleSize) {
						shouldWait = false;
					}
					else {
						NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", nRet));
						shouldWait = true;
					}
				}
			}
			if (shouldWait) {
				Util.msleep(5);
			}
		}
		NLog.d(TAG, "onFeedAudioTrackData - exit.");
	}

	/**
	 * Polls every 2 ms on the position thread; fields are reset each pass, so a missing track
	 * reads as stopped and nothing is reported.
	 */
	public void onUpdatePosition(){
		long lastHeadPosition = 0;
		long newHeadPosition  = 0;
		long startPositionMs  = 0;
		long endPositionMs    = 0;
		int  playState        = AudioTrack.PLAYSTATE_STOPPED;

		while (mUpdatePositionThread.isRunning()) {
			startPositionMs  = 0;
			endPositionMs    = 0;
			newHeadPosition  = 0;
			playState        = AudioTrack.PLAYSTATE_STOPPED;
			if (mAudioTrack != null) {
				playState       = mAudioTrack.getPlayState();
				newHeadPosition = mAudioTrack.getPlaybackHeadPosition();
			}

			if (playState == AudioTrack.PLAYSTATE_PLAYING) {
				// Wrap detection is left to Util.IsInt32WrapAround; each detected wrap adds 2^31
				// frames.
				if (Util.IsInt32WrapAround(newHeadPosition, lastHeadPosition)) {
					mWrapAroundFrames += 1L << 31;
					NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
				}

				// Reports only when the head has advanced, so a stalled or paused track emits
				// nothing; the end time is 1024 frames past the start, both converted at
				// mSampleRate.
				if (lastHeadPosition >= 0 && newHeadPosition > lastHeadPosition) {
					startPositionMs = mCurrentPosition + Util.ConvertFrame2Time(mWrapAroundFrames + newHeadPosition, mSampleRate);
					endPositionMs   = mCurrentPosition + Util.ConvertFrame2Time(mWrapAroundFrames + newHeadPosition + 1024, mSampleRate);
					if (mPlayerListener != null){
						mPlayerListener.onNeuAudioPlayerUpdatePosition(startPositionMs, endPositionMs);
					}
				}
				// Updated only while playing, so a pause does not reset the baseline used for the
				// wrap and advance checks.
				lastHeadPosition = newHeadPosition;
			}
			Util.msleep(2);
		}
		NLog.d(TAG, "onUpdatePosition - exit.");
	}

	/**
	 * Each wrapper names itself, sets the highest thread priority, and runs the matching loop in
	 * the player until that loop sees isRunning turn false.
	 */
	private class FeedAudioTrackThread extends ThreadEx{
		private NeuAudioPlayer mPlayer = null;

		public FeedAudioTrackThread(NeuAudioPlayer player) {
			mPlayer = player;
			setName("FeedAudioTrackThread");
			setPriority(10);
		}

		@Override
		public void run() {
			mPlayer.onFeedAudioTrackData();
		}
	}

	private class AudioDecodeThread extends ThreadEx {
		private NeuAudioPlayer mPlayer = null;
		public AudioDecodeThread(NeuAudioPlayer player) {
			mPlayer = player;
			setName("AudioDecodeThread-MediaCodec");
			setPriority(10);
		}

		@Override
		public void run() {
			mPlayer.onDecodeAudio();
		}
	}

	private class UpdatePositionThread extends ThreadEx{
		private NeuAudioPlayer mPlayer = null;

		public UpdatePositionThread(NeuAudioPlayer player) {
			mPlayer = player;
			setName("UpdatePosition Thread");
			setPriority(10);
		}

		@Override
		public void run() {
			mPlayer.onUpdatePosition();
		}
	}

    /**
     * Delivers one error on the handler's thread; a non-null exception takes precedence and goes
     * to onAudioException, otherwise the code and message go to onAudioError.
     */
    private class ErrorRunnable implements Runnable {
    	private OnNeuAudioPlayerListener Listener   = null;
        private Exception                e          = null;
        private int                      ErrorCode  = 0;
        private String                   ErrorMsgInJson = "";

    	public ErrorRunnable(OnNeuAudioPlayerListener listener, int errorCode, String errMsg, Exception exception) {
    		Listener       = listener;
            e              = exception;
    		ErrorCode      = errorCode;
            ErrorMsgInJson = errMsg;
        }

    	@Override
		public void run() {
    		if(Listener != null) {
    			if (e == null) {
    				Listener.onAudioError(ErrorCode, ErrorMsgInJson);
    			}
    			else{
    				Listener.onAudioException(e);
    			}
    		}
    	}
    }

	/**
	 * May be null, in which case onError and onException deliver nothing.
	 */
	private final Handler eventHandler;

    public NeuAudioPlayer(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

	public void onError(final int status, final String msg) {
        if (eventHandler != null && mPlayerListener != null) {
            eventHandler.post(new ErrorRunnable(mPlayerListener, status, msg, null));
        }
	}

	/**
	 * Uses code 0 and a null message, so ErrorRunnable routes it to onAudioException.
	 */
	public void onException(final Exception e) {
        if (eventHandler != null && mPlayerListener != null) {
            eventHandler.post(new ErrorRunnable(mPlayerListener, 0, null, e));
        }
	}
}
