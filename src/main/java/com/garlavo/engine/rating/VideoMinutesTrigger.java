/*
 * Count trigger keyed videoMinutesWatched; its target defaults to 0, which a zero count already
 * meets.
 */
package com.garlavo.engine.rating;

import android.content.Context;

import com.garlavo.cipher.ConfigValues;

public class VideoMinutesTrigger extends CountTrigger {

    public VideoMinutesTrigger(Context context) {
        super(context, "videoMinutesWatched", ConfigValues.getInt(RatingStore.getConfig("videoMinutesWatched"), 0));
    }

}
