/*
 * Base of every parsed answer: readValues copies each top-level JSON member into a map, and the
 * typed getters read it back by key. Absent keys and JSON null come back as null or a default.
 * getCode and isFailedGeo build on getString. The detail and access methods give neutral answers,
 * which subclasses that describe one item replace. msgGenerator is static and shared by every
 * response.
 */
package com.garlavo.services;

import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.bean.NLSFailedgeoInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of every service answer. The outcome is carried by "code", not by the HTTP status; a code
 * of "failedgeo" comes with the user's place under "geoInfo". Besides the fields the parser fills,
 * the top-level values of the body are kept as sent, for the getters that read them by key.
 */
public class ServiceResponse {

    /**
     * There is one instance for all responses, and it is null until setMsgGenerator is called.
     */
    private static MessageGenerator msgGenerator;

    private NLSFailedgeoInfo geoInfo;

    /**
     * Final, so the parser leaves it alone; ResponseParser fills it through readValues.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static void setMsgGenerator(MessageGenerator generator) {
        msgGenerator = generator;
    }

    public static MessageGenerator getMsgGenerator() {
        return msgGenerator;
    }

    /**
     * Keeps the top-level values of the body this response was parsed from.
     */
    public void readValues(String content) throws ParseException2 {
        try {
            JSONObject json = new JSONObject(content);
            // Nested objects and arrays are stored as the org.json objects themselves. A repeated
            // call adds new keys and overwrites any keys it shares with the earlier body.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
        } catch (JSONException e) {
            throw new ParseException2("The response is not a JSON object", e);
        }
    }

    public String getCode() {
        return getString("code");
    }

    public boolean isFailedGeo() {
        // TextUtils.equals accepts a null code, so a body without a code is simply not failedgeo.
        return TextUtils.equals("failedgeo", getCode());
    }

    public NLSFailedgeoInfo getGeoInfo() {
        return geoInfo;
    }

    /**
     * @return the value under the top-level key as text, or null when it is absent or null.
     */
    public String getString(String key) {
        Object value = values.get(key);
        // JSONObject.NULL stands for a JSON null; without this check it would turn into the text
        // "null".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * True for a JSON true or the text "true".
     */
    public boolean getBoolean(String key) {
        // An absent key gives false, and so does any text other than "true" in any case, such as
        // "1".
        return Boolean.parseBoolean(getString(key));
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        if (value instanceof Number) {
            // Numbers are truncated to int, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // A missing key leads to parseInt(null), which throws NumberFormatException and so
            // returns the default; text such as "abc" does the same.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The single item a detail answer is about; answers that describe one item override this and
     * the three methods below.
     */
    public Object getDetail() {
        return null;
    }

    /**
     * Reads the item of a detail answer from the same body.
     */
    public void parseDetail(String content) throws ParseException2 {
    }

    public boolean isNoAccess() {
        return false;
    }

    public boolean isBlackout() {
        return false;
    }

    /**
     * Turns a message key such as "nl.core.authentication.<code>" into the text shown to the user.
     */
    public interface MessageGenerator {
        String generate(String key);
    }
}
