/*
 * Tracks one media playback session as a small state machine and turns its timing, player
 * statistics and merged configuration into flat report maps. onMediaOpen starts a session and must
 * come before the other callbacks. Player callbacks then move the state and record pauses and
 * buffering, and buildEventData reads the state to choose the _mediaAction value. onReset takes
 * snapshots that the next buildEventData and buildCdnData return once instead of fresh values.
 * Building reports consumes buffering times and the dropped-frame and CDN byte baselines, so each
 * build covers one report interval.
 */
package com.garlavo.android.tracking.media;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.core.PlayerInfo;
import com.garlavo.android.tracking.epg.EpgInfo;
import com.garlavo.android.tracking.epg.TimeUtil;
import com.garlavo.android.tracking.core2.TrackingLog;
import com.garlavo.android.tracking.core2.TrackingUtils;
import com.garlavo.android.tracking.params.CommonParams;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.media.MediaParams;
import com.garlavo.media.control.TimedKey;
import com.garlavo.media.control.util.PlayerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaCollector {
    private static final String TAG = "MediaCollector";

    /**
     * isPlaybackActive treats only RUNNING and PAUSED as active. buildEventData maps each state
     * except IDLE, PREPARED and RESET to a _mediaAction value.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_ERROR = 5;
    private static final int STATE_RESET = 6;
    private static final int STATE_RELEASED = 7;

    private static final String EPGLIST_COLUMN_NAME = "epgList";

    private static final String LIVE = "LIVE";

    /**
     * 5 * 60 * 1000 = 300000 ms; clampStartupTime keeps reported startup times within 0..300000.
     */
    private static final long MAX_STARTUP_TIME = 5 * 60 * 1000L;

    private int state;
    /**
     * Uptime in ms when the stream first started in this session, or 0 before that. It is the base
     * for watched time and for live play time.
     */
    private long preparedTime;
    /**
     * In seconds, or -1 for live streams.
     */
    private int streamLength;
    private String streamType;
    private long startupTime;
    /**
     * totalPausedTime sums finished pauses in ms. pauseTime is the uptime of the latest onPause
     * and is zeroed when playback resumes.
     */
    private long totalPausedTime;
    private long pauseTime;
    /**
     * Buffering durations not yet reported; buildBaseParams clears the list once it reports them.
     */
    private List<Long> bufferingTimes = null;
    /**
     * Two entries, code then message, filled by onError with defaults for empty input.
     */
    private String[] errorInfo;
    private Context appContext;
    private MediaParams playerControls;
    private PlayerInfo playerInfo;
    private TrackParams extraInfoProvider;
    /**
     * Snapshots taken by onReset; each is returned once and then set back to null.
     */
    private HashMap<String, Object> pendingEventData;
    private HashMap<String, String> pendingCdnData;
    private String playerDetails;
    private String viewId;
    /**
     * Dropped-frame counter at the previous report, used to report a per-interval delta.
     */
    private int lastDroppedFrames;
    private TimeUtil epgParser;

    /**
     * Raw CDN string from the previous buildCdnData, used to compute per-CDN byte deltas.
     */
    private String previousCdnInfo;

    public MediaCollector(Context context) {
        this.appContext = context.getApplicationContext();
        this.state = STATE_IDLE;
        // The list is allocated here because resetState only clears it and never creates it.
        this.bufferingTimes = new ArrayList<>();
    }

    public void onMediaOpen(MediaParams controls, PlayerInfo info) {
        // Clears the previous session before the new controls are stored, because resetState also
        // nulls playerControls and playerInfo.
        resetState();
        this.playerControls = controls;
        this.playerInfo = info;
        this.state = STATE_PREPARED;
        this.viewId = generateViewId();
        this.epgParser = new TimeUtil();

        TrackingLog.info(TAG, "mediaOpen [" + SystemClock.uptimeMillis() + "]");
    }

    public void onMediaStarted(int startupTime, String streamType, long duration) {
        // After a reset, a restart keeps the original preparedTime, stream length and player
        // details, so watched time continues across the reset. Values are refreshed only on a
        // normal start or when preparedTime was never set.
        boolean reset = (this.state == STATE_RESET);
        this.state = STATE_RUNNING;
        this.streamType = streamType;
        // Computed after streamType is assigned because isLive reads that field first.
        boolean isLive = isLive();

        if(!reset || preparedTime == 0) {
            this.preparedTime = SystemClock.uptimeMillis();
            this.streamLength = calculateStreamLength(duration, isLive);
            this.playerDetails = getPlayerDetails();

            TrackingLog.info(TAG, "mediaPrepared [" + preparedTime + "]");
        }

        this.startupTime = startupTime;
        playerControls.setMediaStatus(isLive ? "LIVE" : "VOD");

        TrackingLog.info(TAG, "mediaStartupTime [" + startupTime + "ms]");
        TrackingLog.info(TAG, "mediaType [" + (isLive ? "LIVE" : "VOD") + "]");
    }

    public void onResume() {
        if(state == STATE_PAUSED) {
            state = STATE_RUNNING;

            // With no pause timestamp, the pause is taken to start now, so this resume adds 0 ms.
            // Example: paused at 10000 and resumed at 13500 adds 3500 ms.
            if(pauseTime == 0) {
                pauseTime = SystemClock.uptimeMillis();
            }
            totalPausedTime += (SystemClock.uptimeMillis() - pauseTime);
            pauseTime = 0;

            TrackingLog.info(TAG, "mediaResume [" + SystemClock.uptimeMillis() + "] [" + totalPausedTime / 1000 + "s]");
        }
    }

    public void onPause() {
        if(state == STATE_RUNNING) {
            state = STATE_PAUSED;
        }
        // The timestamp is updated even when the state is not RUNNING, and a repeated pause moves
        // it forward to the later call.
        pauseTime = SystemClock.uptimeMillis();
        TrackingLog.info(TAG, "mediaPaused [" + pauseTime + "]");
    }

    public void onComplete() {
        state = STATE_COMPLETED;
        TrackingLog.info(TAG, "mediaComplete");
    }

    public void onError(String code, String message) {
        state = STATE_ERROR;
        // An empty code becomes "-1" and an empty message becomes "UNKNOWN".
        errorInfo = new String[] {TextUtils.isEmpty(code) ? "-1" : code, TextUtils.isEmpty(message) ? "UNKNOWN" : message};
        TrackingLog.info(TAG, "mediaError");
    }

    public void onReset() {
        // The state is set to RESET before the snapshot, so the snapshot carries no _mediaAction.
        // Clearing previousCdnInfo afterwards makes the first fresh CDN report count all bytes as
        // new.
        state = STATE_RESET;
        TrackingLog.info(TAG, "mediaReset");
        pendingEventData = buildEventData();
        pendingCdnData = buildCdnData();
        previousCdnInfo = null;
    }

    public void onRelease() {
        state = STATE_RELEASED;
        TrackingLog.info(TAG, "mediaRelease");
    }

    public void onBuffering(long duration) {
        // Recorded in any state and kept until the next base-params build.
        this.bufferingTimes.add(duration);
        TrackingLog.info(TAG, "media buffering [" + duration + "ms]");
    }

    /**
     * When idle or without player info, returns only an error map such as errorCode EVENTUNDEFINED
     * with errorMsg "playerStatus:0". Otherwise it starts from a copy of the reset snapshot or
     * from fresh base params, then adds the action for the current state.
     */
    public HashMap<String, Object> buildEventData() {
        HashMap<String, Object> baseParams;
        if(state == STATE_IDLE || playerInfo == null) {
            baseParams = new HashMap<>();
            baseParams.put("errorCode", "EVENTUNDEFINED");
            baseParams.put("errorMsg", "playerStatus:" + state);
        } else {
            if(pendingEventData != null) {
                baseParams = new HashMap<>(pendingEventData);
                pendingEventData = null;
            } else {
                baseParams = buildBaseParams();
            }
            switch (state) {
                case STATE_PREPARED:
                case STATE_RESET:
                    break;
                case STATE_RUNNING:
                    baseParams.put("_mediaAction", "START");
                    break;
                case STATE_PAUSED:
                    baseParams.put("_mediaAction", "PAUSE");
                    break;
                case STATE_COMPLETED:
                    baseParams.put("_mediaAction", "COMPLETE");
                    break;
                case STATE_ERROR:
                    baseParams.put("_mediaAction", "ERROR");
                    // Fields parsed from the message take precedence. For example, code "500" with
                    // message {"code":"E12"} yields errorCode E12, and errorInfo[0] is used only
                    // when the JSON gives no code.
                    if (errorInfo != null) {
                        baseParams.putAll(parseErrorInfo(errorInfo[1]));
                        if (!baseParams.containsKey("errorCode")) {
                            baseParams.put("errorCode", errorInfo[0]);
                        }
                    }
                    break;
                case STATE_RELEASED:
                    baseParams.put("_mediaAction", "QUIT");
                    break;
                default:
                    TrackingLog.error(TAG, "MediaPlay status is error!");
            }
        }

        return baseParams;
    }

    public boolean isPlaybackActive() {
        switch (state) {
            case STATE_RUNNING:
            case STATE_PAUSED:
                return true;
        }
        return false;
    }

    public boolean isLive() {
        if(!TextUtils.isEmpty(streamType)) {
            // A non-empty streamType decides alone, and only "0" counts as live. Without it, the
            // controls' _mediaStatus must equal "LIVE".
            return TextUtils.equals(streamType, "0");
        }
        return TextUtils.equals(playerControls.getString("_mediaStatus"), LIVE);
    }


    /**
     * Returns the reset snapshot once if there is one. Otherwise it compares the current CDN
     * string with the previous one and stores the current string as the new baseline, even when it
     * is empty.
     */
    public HashMap<String, String> buildCdnData() {
        HashMap<String, String> params;
        if(pendingCdnData != null) {
            params = new HashMap<>(pendingCdnData);
            pendingCdnData = null;
        } else {
            params = new HashMap<>();
            String currentCdnInfo = playerInfo.getCdnInfo();
            if(!TextUtils.isEmpty(currentCdnInfo)) {
                addCdnStats(params, currentCdnInfo, previousCdnInfo);
            }
            previousCdnInfo = currentCdnInfo;
        }
        return params;
    }

    private HashMap<String, Object> buildBaseParams() {
        String windowMode = playerInfo.getWindowMode();
        int bitrate = getBitrate(playerInfo);
        int droppedFrames = playerInfo.getDroppedFrames();
        // Reports the change since the last build. Example: 40 previously and 55 now gives 15.
        // When the counter falls, the stored baseline becomes 0 instead of the new count.
        int dirtyFrames = droppedFrames - lastDroppedFrames;
        lastDroppedFrames = droppedFrames;
        if(dirtyFrames < 0)
            lastDroppedFrames = 0;

        // Before the stream has started, now is used as the reference, so live elapsed time comes
        // out as 0.
        long referenceTime = (preparedTime == 0) ? SystemClock.uptimeMillis() : preparedTime;
        int elapsedTime = calculateElapsed(playerInfo.getPlayPosition(), isLive(), referenceTime);

        HashMap<String, Object> params = new HashMap<>();
        // Media Data
        params.put("_viewID", viewId);
        params.put("_startupTime", String.valueOf(clampStartupTime(startupTime)));
        params.put("_playTime", String.valueOf(elapsedTime));
        params.put("_streamLength", String.valueOf(streamLength));
        params.put("_bitrate", String.valueOf(bitrate));
        params.put("_dropFrameCount", String.valueOf(dirtyFrames));
        params.put("streamType", streamType);
        params.put("_mediaStatus", resolveStreamType(streamType, playerControls.getString("_mediaStatus")));
        params.put("_windowMode", windowMode);
        params.put("_switchMethod", playerInfo.getSwitchMethod());
        params.put("player", playerDetails);
        params.put("playerVersion", "17.10.13");
        params.put("_bandwidth", String.valueOf(playerInfo.getBandwidth()));
        // Durations are joined with "|", so [120, 450] becomes "120|450". The list is cleared only
        // when something was reported.
        String bufferings = joinBufferTimes(bufferingTimes);
        if(!TextUtils.isEmpty(bufferings)) {
            params.put("_bufferTime", bufferings);
            bufferingTimes.clear();
        }
        params.put("_watchedTime", getWatchedTime());
        // Common Data
        addCommonParams(params);
        return params;
    }

    /**
     * Merge order sets precedence: player controls override common values, extra values override
     * both, and the network type overrides all. userId is normalized after every merge, and EPG
     * fields are added last. GarlaVoTracker must already be initialized.
     */
    private void addCommonParams(HashMap<String, Object> outEventMap) {
        //Common values
        CommonParams commonParams = GarlaVoTracker.getInstance().getDataStore();
        // Common values go in first, so media values, extra values and the network type written
        // below override any matching keys.
        outEventMap.putAll(commonParams.toMap());

        //Media values
        Map<String, Object> mediaMap = playerControls.toMap();
        outEventMap.putAll(mediaMap);

        //Extra module's values
        if (extraInfoProvider != null) {
            outEventMap.putAll(extraInfoProvider.toMap());
        }

        //Network type
        outEventMap.put("_networkType", TrackingUtils.getNetworkType(appContext));

        normalizeUserId(outEventMap);

        //EPG info
        EpgInfo epgInfo = epgParser.findCurrentEpg(outEventMap.get(EPGLIST_COLUMN_NAME));
        // The EPG lookup reads the merged epgList entry, so the value can come from any of the
        // merged sources.
        if (epgInfo != null) {
            outEventMap.putAll(epgInfo.toMap());
        }
    }

    /**
     * Non-String userId values are left unchanged. An empty result from encodeHex removes the key
     * instead of sending an empty id.
     */
    private void normalizeUserId(HashMap<String, Object> params) {
        Object userId = params.get("userId");
        if(userId != null && (userId instanceof String)) {
            String checkedId = TrackingUtils.ParamChecker.encodeHex((String)userId);
            if(!TextUtils.isEmpty(checkedId)) {
                params.put("userId", checkedId);
            } else {
                params.remove("userId");
            }
        }
    }

    /**
     * Whole seconds played since preparedTime, not counting finished pauses or the pause in
     * progress. Example: prepared at 1000, now 61000, 5000 ms of earlier pauses and paused since
     * 56000 gives (61000-1000-5000-5000)/1000 = 50.
     */
    private long getWatchedTime() {
        long currentTime = SystemClock.uptimeMillis();
        long pausedTime = (state == STATE_PAUSED && pauseTime > 0) ? SystemClock.uptimeMillis() - pauseTime : 0;
        long totalRealTime = currentTime - preparedTime - totalPausedTime - pausedTime;
        return (totalRealTime / 1000);
    }

    /**
     * state, viewId and the EPG parser are not touched here; onMediaOpen sets them right after
     * this call.
     */
    private void resetState() {
        playerControls = null;
        playerInfo     = null;
        startupTime    = 0;
        preparedTime   = 0;
        lastDroppedFrames  = 0;
        totalPausedTime    = 0;
        pauseTime          = 0;
        previousCdnInfo    = null;
        pendingEventData   = null;
        pendingCdnData     = null;
        streamType         = null;
        bufferingTimes.clear();
    }

    /**
     * Each parsed segment's timestampMs is used as its loaded byte count. Example: current A at
     * 5000 against previous A at 3200 gives delta 1800, and a CDN absent before reports its full
     * count as delta. The three values are joined with "|" in the order of the current segments.
     */
    private void addCdnStats(HashMap<String, String> params, String cdnInfo, String cdnLast) {
        TimedKey[] currents = PlayerUtils.parseSegments(cdnInfo);
        TimedKey[] herories = PlayerUtils.parseSegments(cdnLast);

        StringBuilder cdnNames = new StringBuilder();
        StringBuilder bytesLoaded = new StringBuilder();
        StringBuilder bytesDelta = new StringBuilder();

        for(int i = 0; i < currents.length; i++) {
            TimedKey segment = currents[i];
            long segBytes = segment.timestampMs;
            long corBytes = findBytesLoaded(herories, segment.key);
            cdnNames.append(segment.key);
            bytesLoaded.append(String.valueOf(segment.timestampMs));
            bytesDelta.append(String.valueOf(segBytes - corBytes));
            if(i < currents.length - 1) {
                cdnNames.append("|");
                bytesLoaded.append("|");
                bytesDelta.append("|");
            }
        }

        params.put("cdnName", cdnNames.toString());
        params.put("bytesLoaded", bytesLoaded.toString());
        params.put("bytesLoadedDelta", bytesDelta.toString());
    }

    /**
     * The first segment with a matching key wins. A null array or no match returns 0.
     */
    private long findBytesLoaded(TimedKey[] current, String name) {
        if(current != null) {
            for(TimedKey segment : current) {
                if(name.equals(segment.key)) {
                    return segment.timestampMs;
                }
            }
        }
        return 0;
    }

    private String joinBufferTimes(List<Long> bufferTimes) {
        String bufferingString = null;
        // An empty or null list returns null, and the caller then leaves out _bufferTime.
        if(bufferTimes != null && bufferTimes.size() != 0) {
            int length = bufferTimes.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append(bufferTimes.get(i));

                if (i < length - 1) {
                    sb.append("|");
                }
            }
            bufferingString = sb.toString();
        }
        return bufferingString;
    }



    /**
     * Live streams report whole seconds since the reference time. VOD reports the play position
     * truncated to seconds, so 125900 ms gives 125.
     */
    private int calculateElapsed(long playPosition, boolean isLive, long preparedTime) {
        int elapsed;
        if(isLive) {
            long playDuration = SystemClock.uptimeMillis() - preparedTime;
            elapsed = (int) (playDuration / 1000);
        } else {
            elapsed = (int)(playPosition / 1000);
        }
        return elapsed;
    }

    private long clampStartupTime(long startTime) {
        // Out-of-range values are logged and then bounded. For example, -20 becomes 0 and 400000
        // becomes 300000.
        if(startTime < 0 || startTime > MAX_STARTUP_TIME) {
            TrackingLog.error(TAG, "getStartupTime [" + startTime + "ms]");
        }
        return Math.min(Math.max(startTime, 0), MAX_STARTUP_TIME);
    }

    private int calculateStreamLength(long duration, boolean isLive) {
        // Live streams report -1. VOD turns the ms duration into whole seconds, so 5400999 gives
        // 5400.
        int streamLength = (isLive) ? -1 : (int) (duration / 1000);
        return streamLength;
    }

    private int getBitrate(PlayerInfo info) {
        return info.getBitrate();
    }

    /**
     * Falls back to "UNKNOWN" when there is no player info or no details map. Otherwise it uses
     * the map's toString form, for example {k=v}.
     */
    private String getPlayerDetails() {
        String playerDetails = "UNKNOWN";
        if(playerInfo != null) {
            Map<String, String> details = playerInfo.getPlayerDetails();
            if (details != null) {
                playerDetails = details.toString();
            }
        }
        return playerDetails;
    }

    private String generateViewId() {
        // A new random UUID for each opened media, tying together all reports of one session.
        String viewId = UUID.randomUUID().toString();
        return viewId;
    }

    private String resolveStreamType(String valueFromPlayer, String fromPlayerControls) {
        // When the player gave a stream type, LIVE or VOD comes from isLive. Otherwise the
        // controls' value passes through unchanged, even if it is null.
        if(!TextUtils.isEmpty(valueFromPlayer))
            return isLive() ? "LIVE" : "VOD";
        else
            return fromPlayerControls;
    }

    /**
     * An empty message gives an immutable empty map. Parsed JSON adds only its non-empty code,
     * message, url and httpCode fields. A non-JSON message is reported raw as both errorMessage
     * and nativeErrorMsg.
     */
    public static Map<String, Object> parseErrorInfo(String errMsg) {
        Map<String, Object> errorInfo;
        if(TextUtils.isEmpty(errMsg)) {
            errorInfo = Collections.emptyMap();
        } else {
            JSONObject errInfo = parseJson(errMsg);
            errorInfo = new HashMap<>();
            if(errInfo != null) {
                String code = errInfo.optString("code");
                String message = errInfo.optString("message");
                String url = errInfo.optString("url");
                String httpCode = errInfo.optString("httpCode");
                boolean urlB64Encoded = errInfo.optBoolean("isUrlB64Encoded", false);

                if (!TextUtils.isEmpty(code))
                    errorInfo.put("errorCode", code);
                if (!TextUtils.isEmpty(message)) {
                    errorInfo.put("errorMessage", message);
                    errorInfo.put("nativeErrorMsg", message);
                }
                if (!TextUtils.isEmpty(url))
                    errorInfo.put("errorUrl", decodeUrl(url, urlB64Encoded));
                if (!TextUtils.isEmpty(httpCode))
                    errorInfo.put("httpCode", httpCode);
            } else {
                errorInfo.put("errorMessage", errMsg);
                errorInfo.put("nativeErrorMsg", errMsg);
            }
        }

        return errorInfo;
    }

    /**
     * Decodes only when the JSON flag says so. If Base64 decoding throws, the encoded text is
     * returned unchanged.
     */
    private static String decodeUrl(String encodedUrl, boolean isUrlB64Encoded) {
        String decodedUrl = encodedUrl;
        if (isUrlB64Encoded) {
            try {
                byte[] urlBytes = Base64.decode(encodedUrl, Base64.NO_WRAP);
                if (urlBytes != null) {
                    decodedUrl = new String(urlBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decodedUrl;
    }

    /**
     * Returns null for text that is not a JSON object; parseErrorInfo relies on this to choose the
     * raw-message path.
     */
    private static JSONObject parseJson(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
