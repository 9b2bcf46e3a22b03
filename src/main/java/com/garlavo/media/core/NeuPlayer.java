/*
 * Adds process-wide blacklists to NeuMediaPlayer as static synchronized sets that any thread may
 * fill and query. One holds OMX codec names matched exactly; the other holds vendor/model pairs
 * matched without regard to case.
 */
package com.garlavo.media.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The player the control layer holds. The blacklists are process-wide: a blacklisted model
 * prepares in decode mode 2, and blacklisted OMX decoders are skipped when a decoder is chosen.
 */
public class NeuPlayer extends NeuMediaPlayer {

    private static final Set<String> sOMXBlacklist = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sModelBlacklist = Collections.synchronizedSet(new HashSet<String>());

    public static void addOMXBlacklist(String codecName) {
        sOMXBlacklist.add(codecName);
    }

    public static void addModelBlacklist(String vendor, String model) {
        sModelBlacklist.add(modelKey(vendor, model));
    }

    public static boolean isBlacklistedOMX(String codecName) {
        return sOMXBlacklist.contains(codecName);
    }

    public static boolean isBlacklistedModel(String vendor, String model) {
        return sModelBlacklist.contains(modelKey(vendor, model));
    }

    private static String modelKey(String vendor, String model) {
        // Both parts are joined with a slash and lowercased in the US locale, so ("ABC", "Z1") and
        // ("abc", "z1") both give "abc/z1"; a null part becomes the text "null".
        return (vendor + "/" + model).toLowerCase(Locale.US);
    }

    public interface OnUnKnownTagListener {
        void onUnknownTag(DataType.UnKnownTag tag);
    }
}
