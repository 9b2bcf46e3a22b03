/*
 * Count trigger keyed videoStarts; the inherited recordEvent does nothing, so app launches never
 * raise this count.
 */
package com.garlavo.engine.rating;

import android.content.Context;

import com.garlavo.cipher.ConfigValues;

public class VideoStartsTrigger extends CountTrigger {

    public VideoStartsTrigger(Context context) {
        super(context, "videoStarts", ConfigValues.getInt(RatingStore.getConfig("videoStarts"), 0));
    }

}
