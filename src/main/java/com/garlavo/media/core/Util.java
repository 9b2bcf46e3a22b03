/*
 * Static helpers for the player: lookup in key-value lists, forgiving conversion of text to
 * numbers and booleans, hex decoding, sleeping that swallows interrupts, and audio frame
 * arithmetic. The converters never throw: a null or malformed value gives 0 or false.
 */
package com.garlavo.media.core;

import android.os.Build;

import java.util.List;

public class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * The value of the first entry named key, or "" when there is none (or no list).
     */
    public static String findKeyValue(List<DataType.KeyValue> params, String key) {
        if (params != null) {
            for (DataType.KeyValue kv : params) {
                if (kv.key != null && kv.key.equals(key)) {
                    return kv.value != null ? kv.value : "";
                }
            }
        }
        return "";
    }

    public static int String2int(String value) {
        try {
            // A null value and text such as "12x" both end here with 0, because the
            // NullPointerException from trim() is caught as well.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long String2long(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean String2bool(String value) {
        // Only "true" in any case or exactly "1" counts, after trimming; "yes" or "2" give false.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    /**
     * "0a1B" gives {0x0a, 0x1b}; a trailing odd digit is ignored.
     */
    public static byte[] fromHexString(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // The parsed value lies between 0 and 255, and the cast keeps its low 8 bits, so "ff"
            // becomes -1 as a signed byte.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static void msleep(long ms) {
        try {
            // Sleep clears the interrupt status when it throws, so a later sleep in the same loop
            // is not cut short by that interrupt.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // the caller's loop checks whether it should go on
        }
    }

    public static boolean isDoubleEqual(double a, double b) {
        // This is an absolute tolerance of one millionth, so 0.1 + 0.2 and 0.3 compare equal.
        return Math.abs(a - b) < 1e-6;
    }

    /**
     * AudioTrack's head position is a 32-bit counter: a fall of more than half its range means it
     * wrapped.
     */
    public static boolean IsInt32WrapAround(long newPosition, long lastPosition) {
        // With last 4294967000 and new 200, the fall is 4294966800, which is far above 2147483647,
        // so a wrap is reported; a small step back is not.
        return lastPosition - newPosition > Integer.MAX_VALUE;
    }

    /**
     * Frames at the given sample rate to milliseconds: 44100 frames at 44100 Hz give 1000.
     */
    public static long ConvertFrame2Time(long frames, int sampleRate) {
        // It multiplies before dividing to keep precision, and a rate of 0 or below gives 0
        // instead of a division error; 22050 frames at 48000 Hz give 459.
        return sampleRate > 0 ? frames * 1000 / sampleRate : 0;
    }

    /**
     * Devices on the player's model blacklist have broken hardware decoders; their secure decoder
     * is not used either.
     */
    public static boolean needChangeToNonSecureCodec(String brand, String model) {
        return NeuPlayer.isBlacklistedModel(brand, model);
    }
}
