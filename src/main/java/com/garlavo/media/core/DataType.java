/*
 * Plain mutable holders with public fields and no validation, grouped as nested classes, several
 * of them empty. SampleType.isSampleData is the only logic; NeuVideoPlayer uses it to drop
 * timed-data codec ids before queuing.
 */
package com.garlavo.media.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value types passed between the player engine, NeuMediaPlayer and the control layer. Times in
 * SeekRange are milliseconds.
 */
public class DataType {

    /**
     * One variant of a multi-bitrate stream. resolution is "WIDTHxHEIGHT" or null; alias is a
     * display name the selectors may set.
     */
    public static class IdBitrate {
        public int id;
        public int bitrate;
        /**
         * Not set by the constructor, so it stays null until assigned.
         */
        public String alias;
        public String resolution;

        public IdBitrate(int id, int bitrate, String resolution) {
            this.id = id;
            this.bitrate = bitrate;
            this.resolution = resolution;
        }
    }

    /**
     * An audio or subtitle stream: name is the display name, language its language code.
     */
    public static class IdLanguage {
        public int id;
        public String name;
        public String language;

        public IdLanguage(int id, String name, String language) {
            this.id = id;
            this.name = name;
            this.language = language;
        }
    }

    public static class IdThumbnail {
    }

    public static class MetaDataInfo {
    }

    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public SeekRange(long beginTime, long endTime) {
            // The constructor goes through the setter, so both paths store the pair the same way;
            // the two times are stored in whatever order they are given.
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }
    }

    public static class VideoSize {
        public int width;
        public int height;

        public VideoSize(int width, int height) {
            setVideoSize(width, height);
        }

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Filled by the engine on request. bufferLength is the buffered media ahead of the position,
     * in milliseconds.
     */
    public static class PlayerInfo {
        public int videoWidth;
        public int videoHeight;
        public int displayFrameCount;
        public int dropFrameCount;
        public String videoCodec;
        public int bufferingPercent;
        public long bufferLength;
    }

    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class KeyData implements Serializable {
        public String privateKey;
        public String decryptKey;
    }

    public static class UnKnownTag {
        public long sequenceIndex;
        /**
         * Initialised to an empty list, so tags is non-null unless reassigned.
         */
        public List<String> tags = new ArrayList<String>();
    }

    public enum SourceType {
        OFFLINE_MP4, HLS, DASH, RTMP, MP4, OTHER
    }

    public static class SampleType {
        /**
         * Codec ids from 30000 up name timed data streams (ID3 30002, cue 30003), which carry no
         * audio or video sample.
         */
        public static boolean isSampleData(int type) {
            // For example, 2 or 4 counts as a sample, while 0, negative values and 30002 do not.
            return type > 0 && type < 30000;
        }
    }

    public static class DownloadError {
    }

    /**
     * A compressed sample; metaData holds the JSON crypto info of an encrypted one.
     */
    public static class StreamSample {
        public int codec;
        public int flags;
        public long dts;
        public long pts;
        public int width;
        public int height;
        public boolean isKey;
        /**
         * size is the number of valid bytes in data; NeuVideoPlayer allocates data to exactly that
         * length, and metaSize plays the same role for metaData.
         */
        public int size;
        public byte[] data;
        public byte[] metaData;
        public int metaSize;
        public boolean isEncrypted;
    }

    public static class AudioRawSample {
        public byte[] data;
        public int size;
        public long dts;
        /**
         * Final, so the config object is filled in place rather than replaced.
         */
        public final Config config = new Config();

        public static class Config {
            public int sampleRateInHz;
            public int channelCount;
            public int bitsPerSample;
        }
    }
}
