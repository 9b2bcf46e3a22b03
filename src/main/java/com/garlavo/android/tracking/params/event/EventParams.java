/*
 * Parameters for a generic tracking event, identified by _trackType, _trackCategory and
 * _trackAction. The two-argument constructor sets the type to "EVENT", and subclasses pass their
 * own type through the three-argument form. Every constructor except the copy constructor writes
 * all three keys, even when the values are null.
 */
package com.garlavo.android.tracking.params.event;

import com.garlavo.android.tracking.params.TrackParams;

public class EventParams extends TrackParams {

    public EventParams() {
        this(null, null);
    }

    public EventParams(String category, String action) {
        this("EVENT", category, action);
    }

    public EventParams(String type, String category, String action) {
        setTrackType(type);
        setTrackCategory(category);
        setTrackAction(action);
    }

    public EventParams(EventParams params) {
        super(params);
    }

    public EventParams setTrackType(String type) {
        putString("_trackType", type);
        return this;
    }

    public EventParams setTrackCategory(String category) {
        putString("_trackCategory", category);
        return this;
    }

    public EventParams setTrackAction(String action) {
        putString("_trackAction", action);
        return this;
    }
}
