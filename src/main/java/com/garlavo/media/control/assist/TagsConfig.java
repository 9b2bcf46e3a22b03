/*
 * Parses a tags XML resource into a label and a map from view resource id to tag string,
 * optionally keeping the result in a static cache keyed by resource id. load walks the pull parser
 * events once. Only start tags named tags or tag are read, and everything else is skipped.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import com.garlavo.media.control.MediaLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * The controller's tags from an XML resource: {@code <tags label="name">} holding
 * {@code <tag id="@id/view" value="visible=[playback]"/>} entries. The label is the name a view's
 * own tag is wrapped in, e.g. "name(visible=[playback])"; each entry is the built-in tag of the
 * view with that id.
 */
public class TagsConfig {

    /**
     * Load flag: keep the parsed config for later loads of the same resource.
     */
    public static final int FLAG_CACHE = 2;

    /**
     * Keyed by XML resource id; entries are only ever added.
     */
    private static final SparseArray<TagsConfig> cache = new SparseArray<>();

    private String label;
    private final SparseArray<String> builtInTags = new SparseArray<>();

    /**
     * Returns null when the resource cannot be read.
     */
    public static TagsConfig load(Context context, int xmlResId, int flags) {
        // A cached config is returned whatever the flags are, so FLAG_CACHE only decides whether a
        // fresh parse is stored.
        TagsConfig config = cache.get(xmlResId);
        if (config == null) {
            config = new TagsConfig();
            XmlResourceParser parser = context.getResources().getXml(xmlResId);
            try {
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("tags".equals(parser.getName())) {
                        // If several tags elements appear, the last label wins.
                        config.label = parser.getAttributeValue(null, "label");
                    } else if ("tag".equals(parser.getName())) {
                        // A tag whose id is missing or not a resource reference yields 0 and is
                        // skipped. A later tag with the same id replaces the earlier value.
                        int id = parser.getAttributeResourceValue(null, "id", 0);
                        if (id != 0) {
                            config.builtInTags.put(id, parser.getAttributeValue(null, "value"));
                        }
                    }
                }
            } catch (Exception e) {
                MediaLog.logError("TagsConfig", "Failed to read tags: " + e);
                // Returning here skips the caching below, so a resource that fails is parsed again
                // on the next load; the finally block still closes the parser.
                return null;
            } finally {
                parser.close();
            }
            if ((flags & FLAG_CACHE) != 0) {
                cache.put(xmlResId, config);
            }
        }
        return config;
    }

    public String getLabel() {
        return label;
    }

    public SparseArray<String> getBuiltInTags() {
        return builtInTags;
    }
}
