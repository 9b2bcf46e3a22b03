/*
 * Validates a media event's config and data through the shared parameter checker, tagged as the
 * analytics media tracker.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core2.TrackingUtils;

import java.util.Map;

class GaMediaLoggers {
    static class GaMediaLogger extends TrackingUtils.ParamChecker {
        static boolean trackMedia(Map<String, String> config, Map<String, Object> data) {
            return checkParams("GA_Tracker", "GA_MediaTracker", config, data);
        }
    }
}
