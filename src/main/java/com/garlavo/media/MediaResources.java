/*
 * Re-exposes generated R ids as plain constants, grouped by kind: the views the controller looks
 * up and the layouts of the volume, brightness and fast-seek gesture popups. Every value is read
 * from R, so callers reference these nested classes instead of R itself. ResourceIds declares
 * nothing of its own and only makes the styleables of com.garlavo.media.resources.ResourceIds
 * reachable under MediaResources.
 */
package com.garlavo.media;

/**
 * Resource ids the controller uses, taken from the generated {@link R}.
 */
public final class MediaResources {

    /**
     * The styleables, held by {@link com.garlavo.media.resources.ResourceIds}.
     */
    public static final class ResourceIds extends com.garlavo.media.resources.ResourceIds {
    }

    public static final class ViewIds {
        public static final int m_loading_text = R.id.m_loading_text;
        public static final int m_message_text = R.id.m_message_text;
        public static final int m_error_text = R.id.m_error_text;
        public static final int m_connection_text = R.id.m_connection_text;
        public static final int m_advertisement_stop = R.id.m_advertisement_stop;
        public static final int m_ad_see_more = R.id.m_ad_see_more;
        public static final int m_background_panel_progress_stub = R.id.m_background_panel_progress_stub;
        public static final int m_logo = R.id.m_logo;
        public static final int m_closed_caption = R.id.m_closed_caption;
    }

    public static final class LayoutIds {
        public static final int m_gesture_popup_volume = R.layout.m_gesture_popup_volume;
        public static final int m_gesture_popup_brightness = R.layout.m_gesture_popup_brightness;
        public static final int m_gesture_popup_fast_seek = R.layout.m_gesture_popup_fast_seek;
    }
}
