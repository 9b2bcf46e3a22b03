/*
 * Mutable parameter map with string keys, used as the base of every tracking parameter type. All
 * the typed put methods store into one HashMap and return this for chaining, and null values are
 * kept as entries. The copy constructors and toMap make shallow copies, so nested objects are
 * shared.
 */
package com.garlavo.android.tracking.params;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrackParams implements Serializable {

    private final Map<String, Object> params = new HashMap<String, Object>();

    public TrackParams() {
        super();
    }

    public TrackParams(TrackParams params) {
        putAll(params);
    }

    public TrackParams(Map<String, Object> params) {
        putAll(params);
    }

    public TrackParams putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public TrackParams putInt(String key, int value) {
        return put(key, value);
    }

    public TrackParams putLong(String key, long value) {
        return put(key, value);
    }

    public TrackParams putString(String key, String value) {
        return put(key, value);
    }

    public TrackParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * A null map is ignored. Keys that already exist are overwritten by the incoming values.
     */
    public TrackParams putAll(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public TrackParams putAll(TrackParams params) {
        if (params != null) {
            this.params.putAll(params.params);
        }
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public String getString(String key) {
        return getStringOrDefault(key, null);
    }

    public String getStringOrDefault(String key, String defValue) {
        Object value = get(key);
        // Non-string values are converted with toString, so an Integer 5 returns "5". A missing
        // key or a stored null returns defValue.
        return value != null ? (value instanceof String ? (String) value : value.toString()) : defValue;
    }

    public boolean matches(String key, Object value) {
        return equalValues(get(key), value);
    }

    public Object remove(String key) {
        return params.remove(key);
    }

    public Map<String, Object> toMap() {
        // Returns a new map on each call, so changes the caller makes to it do not affect this
        // object.
        return new HashMap<String, Object>(params);
    }

    @Override
    public String toString() {
        return params.toString();
    }

    public static boolean equalValues(Object value1, Object value2) {
        // Equality that handles null: two nulls match, while a null and a non-null value do not.
        return value1 != null ? value1.equals(value2) : value2 == null;
    }
}
