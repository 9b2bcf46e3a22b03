/*
 * Parameters that describe a media item, keyed by _mediaType, with optional status, ppt payload
 * and stream URL. TrackingManager.startMedia copies them with the copy constructor.
 */
package com.garlavo.android.tracking.params.media;

import com.garlavo.android.tracking.params.TrackParams;

import org.json.JSONObject;

public class MediaParams extends TrackParams {

    public MediaParams(String mediaType) {
        setMediaType(mediaType);
    }

    public MediaParams(MediaParams params) {
        super(params);
    }

    public MediaParams setMediaType(String mediaType) {
        putString("_mediaType", mediaType);
        return this;
    }

    public MediaParams setMediaStatus(String mediaStatus) {
        putString("_mediaStatus", mediaStatus);
        return this;
    }

    public MediaParams setPptJson(JSONObject ppt) {
        // A JSON object is stored as its string form; a null object stores a null entry.
        return setPpt(ppt != null ? ppt.toString() : null);
    }

    public MediaParams setPpt(String ppt) {
        putString("ppt", ppt);
        return this;
    }

    public MediaParams setStreamUrl(String streamUrl) {
        putString("_streamURL", streamUrl);
        return this;
    }
}
