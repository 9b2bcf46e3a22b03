/*
 * Builds the request that asks /publishpoint for a stream address, collecting many optional
 * settings into form parameters and parsing the reply into an NLSPublishPointResponse. The context
 * constructors record the content type and id, detect Wi-Fi or mobile data once, and read the
 * device id. getParams2 then turns each set field into a short key, skipping empty strings, false
 * flags, null enums and a negative camera. toJson reuses the same map, and the nested enums hold
 * the string codes sent for type, gs, gt and nt.
 */
package com.garlavo.services.request2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSPublishPointResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a publish point (streaming url).
 */
public class PublishPointRequest extends FormRequest implements java.io.Serializable {

    private String type;
    private String id;
    private String profile;
    private String bitrate;
    private String deviceId;
    private String aprId;
    private String aprIdRss;
    private String aprToken;
    private String sku;
    private String statsId;

    private GameType gameType;
    private StreamType streamType;
    private NetworkType networkType;

    private String token;
    private String event;
    /**
     * A negative camera means none. getParams2 sends cam only for 0 or more, so camera 2 becomes
     * cam=2.
     */
    private int camera = -1;
    private String pcId;
    private String startTime;
    private String duration;
    private boolean live;
    private boolean useExternalId;
    private boolean trailer;
    private boolean drmToken;
    private boolean highlights;
    private boolean audio;
    private String season;
    private String date;
    private Map<String, String> extraParams;

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    /**
     * Leaves every field at its default, so no network type or device id is set and getParams2
     * sends only what is assigned later.
     */
    public PublishPointRequest() {
    }

    public PublishPointRequest(Context context, String type, String id) {
        this.type = type;
        this.id = id;
        // Both lookups use the application context. The network type is fixed here, so a later
        // switch between Wi-Fi and mobile data is not reflected in nt.
        this.networkType = resolveNetworkType(context.getApplicationContext());
        this.deviceId = ServiceUtils.getDeviceId(context.getApplicationContext());
    }

    public PublishPointRequest(Context context, ContentType contentType, String id) {
        // Sends the enum's code as the type; for example, ContentType.GAME gives type=game.
        this(context, contentType.getValue(), id);
    }

    public JSONObject toJson() {
        // The object is created only on the first entry, so an empty parameter map yields null
        // rather than an empty JSONObject.
        JSONObject json = null;
        // Only the request-specific parameters are copied. Anything getParams would add from the
        // base request is not included.
        for (Map.Entry<String, String> entry : getParams2().entrySet()) {
            if (json == null) {
                json = new JSONObject();
            }

            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // A failed put is logged and that key is skipped, but the rest of the map is still
                // copied.
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    private NetworkType resolveNetworkType(Context context) {
        // Stays null when there is no context, no active network, or a network type other than
        // Wi-Fi or mobile, and nt is then omitted.
        NetworkType result = null;

        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info != null) {
                int networkType = info.getType();

                if (ConnectivityManager.TYPE_WIFI == networkType) {
                    result = NetworkType.WIFI;
                } else if (ConnectivityManager.TYPE_MOBILE == networkType) {
                    result = NetworkType.CARRIER;
                }
            }
        }

        return result;
    }

    @Override
    public String getPath() {
        return "/publishpoint";
    }

    public NLSPublishPointResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSPublishPointResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        Map<String, String> map = new HashMap<String, String>();

        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }

        if (!TextUtils.isEmpty(id)) {
            // The one id is sent under exactly one of two keys, extid or id, chosen by
            // useExternalId.
            if (useExternalId) {
                map.put("extid", id);
            } else {
                map.put("id", id);
            }
        }

        if (!TextUtils.isEmpty(profile)) {
            map.put("pp", profile);
        }

        if (!TextUtils.isEmpty(bitrate)) {
            map.put("bitrate", bitrate);
        }

        if (!TextUtils.isEmpty(startTime)) {
            map.put("st", startTime);
        }

        if (!TextUtils.isEmpty(duration)) {
            map.put("dur", duration);
        }

        // Enum fields are sent as their codes; for example, StreamType.DVR_LIVE gives gs=2 and
        // GameType.AWAY gives gt=4.
        if (gameType != null) {
            map.put("gt", gameType.getValue());
        }

        if (streamType != null) {
            map.put("gs", streamType.getValue());
        }

        // Boolean flags are sent only when true, with the literal value "true"; a false flag adds
        // nothing.
        if (trailer) {
            map.put("trailer", "true");
        }

        if (audio) {
            map.put("audio", "true");
        }

        if (camera >= 0) {
            map.put("cam", String.valueOf(camera));
        }

        if (!TextUtils.isEmpty(event)) {
            map.put("event", event);
        }

        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }

        if (networkType != null) {
            map.put("nt", networkType.getValue());
        }

        if (!TextUtils.isEmpty(aprId)) {
            map.put("aprid", aprId);
        }

        if (!TextUtils.isEmpty(aprToken)) {
            map.put("aptoken", aprToken);
        }

        if (!TextUtils.isEmpty(aprIdRss)) {
            map.put("apridrss", aprIdRss);
        }

        if (!TextUtils.isEmpty(sku)) {
            map.put("sku", sku);
        }

        if (live) {
            map.put("live", "true");
        }

        // deviceid is sent only together with drmtoken, and it may be null when the no-argument
        // constructor was used.
        if (drmToken) {
            map.put("drmtoken", "true");
            map.put("deviceid", deviceId);
        }

        if (highlights) {
            map.put("hr", "true");
        }

        if (!TextUtils.isEmpty(pcId)) {
            map.put("pcid", pcId);
        }

        if (!TextUtils.isEmpty(statsId)) {
            map.put("statsid", statsId);
        }

        if (!TextUtils.isEmpty(season)) {
            map.put("season", season);
        }

        if (!TextUtils.isEmpty(date)) {
            map.put("date", date);
        }

        // any extra params
        Map<String, String> extras = getExtraParams();
        // Extras go in last, so a colliding key such as type takes the extra's value.
        if (extras != null && !extras.isEmpty()) {
            map.putAll(extras);
        }

        return map;
    }

    /**
     * Values for the type parameter.
     */
    public enum ContentType {

        VIDEO("video"),
        CHANNEL("channel"),
        GAME("game");

        private String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values for the gs parameter.
     */
    public enum StreamType {

        LIVE("1"),
        DVR_LIVE("2"),
        ARCHIVE("3");

        private String value;

        StreamType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values for the gt parameter.
     */
    public enum GameType {

        /**
         * Codes for gt. Each is a distinct power of two from 1 to 1024, and a request carries a
         * single value.
         */
        BROADCAST("1"),
        HOME("2"),
        AWAY("4"),
        CONDENSED("8"),
        CONDENSED_HOME("16"),
        CONDENSED_AWAY("32"),
        CONTINUOUS_HIGHLIGHT("64"),
        HALFTIME_HIGHLIGHT("128"),
        AUDIO("256"),
        AUDIO_HOME("512"),
        AUDIO_AWAY("1024");

        private String value;

        GameType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values for the publish point nt parameter.
     */
    public enum NetworkType {

        /**
         * Chosen by resolveNetworkType: Wi-Fi maps to 1 and mobile data to 2.
         */
        WIFI("1"),
        CARRIER("2");

        private String value;

        NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
