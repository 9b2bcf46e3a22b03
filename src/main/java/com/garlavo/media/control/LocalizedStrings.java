/*
 * Resolves display strings by key, asking an app-wide StringProvider first and falling back to a
 * fixed table of keys mapped to Android string resources. The provider is one static field shared
 * by all callers, so setStringProvider affects every later lookup. The table is filled once in the
 * static initializer and is only read afterwards.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garlavo.media.R;

public class LocalizedStrings {

    public interface StringProvider {

        String provide(String key);

    }

    /**
     * Null until setStringProvider is called; while it is null, every lookup goes straight to the
     * resource table.
     */
    private static StringProvider provider;

    /**
     * Sets the source of the app's own texts, e.g. its localized configuration.
     */
    public static void setStringProvider(StringProvider stringProvider) {
        provider = stringProvider;
    }

    public static String getString(Context context, String key) {
        return lookupString(context.getResources(), key);
    }

    public static String lookupString(Resources resources, String key) {

        String lookup;

        if (provider != null) {
            lookup = provider.provide(key);
        } else {
            lookup = null;
        }

        // A null or empty provider answer counts as missing, so an empty string never hides the
        // resource text. For a key absent from the table the null or empty value is returned
        // unchanged, e.g. an unknown key with no provider gives null.
        if (TextUtils.isEmpty(lookup)) {
            Integer resourceId = resourceIds.get(key);
            if (resourceId != null) {
                lookup = resources.getString(resourceId);
            }
        }

        return lookup;
    }

    private static ArrayMap<String, Integer> resourceIds;

    static {
        resourceIds = new ArrayMap<String, Integer>();
        resourceIds.put("nl.player.loading", R.string.M_LOADING);
        resourceIds.put("nl.player.live", R.string.M_LIVE);
        resourceIds.put("nl.player.message", R.string.M_MESSAGE);
        resourceIds.put("nl.player.error", R.string.M_ERROR);
        resourceIds.put("nl.player.retry", R.string.M_RETRY);
        resourceIds.put("nl.player.connection", R.string.M_CONNECTION);
        resourceIds.put("nl.player.advertisementstop", R.string.M_ADVERTISEMENT_STOP);
        resourceIds.put("nl.player.selectorbitrateauto", R.string.M_SELECTOR_BITRATE_AUTO);
        resourceIds.put("nl.player.selectorbitratesuffix", R.string.M_SELECTOR_BITRATE_SUFFIX);
        resourceIds.put("nl.player.selectoraudiostreamtitleformat", R.string.M_SELECTOR_AUDIO_STREAM_TITLE_FORMAT);
        resourceIds.put("nl.player.seekgroupseparator", R.string.M_SEEK_GROUP_SEPARATOR);
        resourceIds.put("nl.player.visitadvertiser", R.string.M_AD_STITCHER_SEE_MORE);
        resourceIds.put("nl.player.subtitlesoff", R.string.M_CC_SUBTITLES_OFF);
        resourceIds.put("nl.player.closedcaptionname", R.string.M_CLOSEDCAPTION_NAME);
    }
}
