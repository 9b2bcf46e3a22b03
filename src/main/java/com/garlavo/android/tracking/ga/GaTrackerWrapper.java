/*
 * Video tracker built around a GaTracker that, after the base class handles playback start and
 * stop, passes the same data map to dispatchIfEnabled.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core2.VideoTracker;

import java.util.Map;

class GaTrackerWrapper extends VideoTracker {
    GaTrackerWrapper(GaTracker tracker) {
        super(tracker);
    }

    @Override
    public void onPlaybackStart(String trackId, long playerTime, Map<String, Object> data) {
        super.onPlaybackStart(trackId, playerTime, data);
        dispatchIfEnabled(data);
    }

    @Override
    public void onStop(Map<String, Object> data) {
        super.onStop(data);
        dispatchIfEnabled(data);
    }
}
