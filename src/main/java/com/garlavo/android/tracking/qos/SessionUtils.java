/*
 * Keeps session and install state in the app's private shared preferences file, named after the
 * package. A session ID is the epoch second at creation and lasts until cleared, or until
 * getSessionId finds a reset mark from markSessionReset(true) at least 30 minutes old.
 * markSessionReset(false) inside that window withdraws the mark. addCommonParams stamps network
 * type, session ID and an encoded user ID on params, and checkAppVersion reports a first launch or
 * upgrade once per higher version code.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.core2.TrackingLog;
import com.garlavo.android.tracking.core2.TrackingUtils;

import java.util.Map;

class SessionUtils {

    public static void addCommonParams(Context context, TrackParams params) {
        if (params != null) {
            params.putString("_networkType", TrackingUtils.getNetworkType(context));
            params.putString("_sessionID", getSessionId(context, false));

            Object userId = params.get("userId");

            // Only a String userId is replaced by its hex encoding, and only when that encoding is
            // non-empty.
            if (userId != null && userId instanceof String) {
                String hex = TrackingUtils.ParamChecker.encodeHex((String) userId);
                if (!TextUtils.isEmpty(hex)) {
                    params.putString("userId", hex);
                } else {
                    Map<String, Object> map = params.toMap();
                    map.remove("userId");
                    new TrackParams().putAll(map);
                }
            }
        }
    }

    public static void clearSessionId(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            // SharedPreferences treats a null value as removal, so the next getSessionId creates a
            // new ID.
            prefs.edit().putString("com.garlavo.android.tracking.qos.key.session_id", null).apply();
        }
    }

    public static void markSessionReset(Context context, boolean start) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            SharedPreferences.Editor editor = prefs.edit();
            if (start) {
                // uptimeMillis stops in deep sleep and restarts at boot, so these 30-minute
                // windows count awake time since boot.
                editor.putLong("com.garlavo.android.tracking.qos.key.session_reset", SystemClock.uptimeMillis());
            } else {
                long lastStartTime = prefs.getLong("com.garlavo.android.tracking.qos.key.session_reset", -1L);
                long delta = SystemClock.uptimeMillis() - lastStartTime;
                // 1800000 ms is 30 minutes; an older mark is kept so the next getSessionId starts
                // a new session.
                if (delta < 1800000L) {
                    editor.putLong("com.garlavo.android.tracking.qos.key.session_reset", -1L);
                }
            }
            editor.apply();
        }
    }

    public static String getSessionId(Context context, boolean needNew) {
        String sessionId = null;
        if (context != null) {
            if (needNew) {
                clearSessionId(context);
            }
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            sessionId = prefs.getString("com.garlavo.android.tracking.qos.key.session_id", null);
            if (TextUtils.isEmpty(sessionId)) {
                // The ID is whole epoch seconds, e.g. 1234567 ms gives "1234".
                sessionId = String.valueOf(System.currentTimeMillis() / 1000L);
                prefs.edit().putString("com.garlavo.android.tracking.qos.key.session_id", sessionId).apply();
            } else {
                long lastTime = prefs.getLong("com.garlavo.android.tracking.qos.key.session_reset", -1L);
                // With a mark at uptime 1000000, a call at 2800000 or later makes a new ID and
                // clears the mark; a mark of -1 or 0 never triggers.
                if ((lastTime > 0L) && (SystemClock.uptimeMillis() - lastTime >= 1800000L)) {

                    sessionId = String.valueOf(System.currentTimeMillis() / 1000L);
                    prefs.edit()
                            .putString("com.garlavo.android.tracking.qos.key.session_id", sessionId)
                            .putLong("com.garlavo.android.tracking.qos.key.session_reset", -1L)
                            .apply();
                }
            }
        }
        return sessionId;
    }

    public static String checkAppVersion(Context context) {
        String status = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            int oldVersion = prefs.getInt("com.garlavo.android.tracking.qos.key.app_version_code", -1);
            int newVersion = TrackingUtils.getAppVersionCode(context);
            // Stored -1 or 0 gives "FIRSTLAUNCH" and a lower positive code gives "UPGRADE", e.g.
            // stored 12 and current 13; an equal or lower current code returns null and stores
            // nothing.
            if (newVersion > oldVersion) {
                prefs.edit().putInt("com.garlavo.android.tracking.qos.key.app_version_code", newVersion).apply();
                status = oldVersion > 0 ? "UPGRADE" : "FIRSTLAUNCH";
            }
        }
        return status;
    }

    static class MediaLogger {
        /**
         * Returns the checker's result unchanged; the separator lines only frame its debug output.
         */
        static boolean send(Map<String, String> config, Map<String, Object> data) {
            TrackingLog.debug("QoS_Tracker", "===================================================================");
            boolean valid = TrackingUtils.ParamChecker.checkParams("QoS_Tracker", "QoS_MediaTracker", config, data);
            TrackingLog.debug("QoS_Tracker", "===================================================================");
            return valid;
        }
    }
}
