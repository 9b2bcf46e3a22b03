/*
 * Serializable programme-guide entry holding slot times, a duration and title and episode text.
 * getTimestamp parses the sub-slot time with TimeUtil's GMT format and falls back to the slot
 * time. toMap outputs only the fields that are set, under short keys, for use as tracking
 * parameters.
 */
package com.garlavo.android.tracking.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EpgInfo implements Serializable {

    private String slot;
    private String subSlot;
    private int duration;
    private String title;
    private String episode;
    private String episodeDetail;

    public long getTimestamp() {
        long timestamp = TimeUtil.parseTimestamp(subSlot);
        // -1 means the sub-slot is empty or could not be parsed. If the slot also fails, -1 is
        // returned.
        if (timestamp == -1) {
            timestamp = TimeUtil.parseTimestamp(slot);
        }
        return timestamp;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(slot)) {
            params.put("epgSl", slot);
        }
        if (!TextUtils.isEmpty(subSlot)) {
            params.put("epgSu", subSlot);
        }
        // Zero or negative durations are left out, so an unset duration never appears in the map.
        if (duration > 0) {
            params.put("epgD", duration);
        }
        if (!TextUtils.isEmpty(title)) {
            params.put("epgT", title);
        }
        if (!TextUtils.isEmpty(episode)) {
            params.put("epgE", episode);
        }
        if (!TextUtils.isEmpty(episodeDetail)) {
            params.put("epgEd", episodeDetail);
        }
        return params;
    }

    @Override
    public String toString() {
        return "{sl:" + slot + ",su:" + subSlot + ",d:" + duration + ",t:" + title + ",e:" + episode + ",ed:" + episodeDetail + "}";
    }

}
