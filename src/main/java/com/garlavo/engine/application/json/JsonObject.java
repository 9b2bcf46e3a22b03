/*
 * Object node that keeps members in a HashMap created on first put, so member order is not
 * preserved and an object with no puts holds no map.
 */
package com.garlavo.engine.application.json;

import java.util.HashMap;
import java.util.Map;

public class JsonObject extends JsonNode implements JsonObjectNode {

    protected Map<String, JsonValue> entries;

    protected Map<String, JsonValue> getMap(boolean create) {
        Map<String, JsonValue> entries = this.entries;
        if (entries == null && create) {
            this.entries = entries = new HashMap<>();
        }
        return entries;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String toString() {
        Map<?, ?> entries = getMap(false);
        return entries != null ? entries.toString() : "{}";
    }

    @Override
    public JsonValue get(String key) {
        JsonValue result = null;
        Map<String, JsonValue> entries = getMap(false);
        if (entries != null) {
            result = entries.get(key);
        }
        // A missing key and a key stored with null both read as UNDEFINED rather than null.
        return result != null ? result : UNDEFINED;
    }

    @Override
    public boolean has(String key) {
        Map<String, JsonValue> entries = getMap(false);
        // Uses containsKey, so a key put with a null value still counts as present even though get
        // returns UNDEFINED.
        return entries != null && entries.containsKey(key);
    }

    @Override
    public Iterable<Map.Entry<String, JsonValue>> getEntries() {
        Map<String, JsonValue> entries = getMap(false);
        return entries != null ? entries.entrySet() : EMPTY_ENTRIES;
    }

    @Override
    public void put(String key, JsonValue value) {
        getMap(true).put(key, value);
    }
}
