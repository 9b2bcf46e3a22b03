/*
 * Static helpers that pass decoder names and device vendor/model pairs on to NeuPlayer's
 * blacklists. The array form skips a null array, and the model form drops calls where either
 * string is null or empty.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

import com.garlavo.media.core.NeuPlayer;

public final class DeviceBlacklist {

    public static void addOmxBlacklist(String codecName) {
        NeuPlayer.addOMXBlacklist(codecName);
    }

    public static void addOmxBlacklistAll(String[] codecNames) {
        if (codecNames != null) {
            for (String codecName : codecNames) {
                NeuPlayer.addOMXBlacklist(codecName);
            }
        }
    }

    public static void addModelBlacklist(String vendor, String model) {
        if (!TextUtils.isEmpty(vendor) && !TextUtils.isEmpty(model)) {
            NeuPlayer.addModelBlacklist(vendor, model);
        }
    }

}
