/*
 * Read-only view shared by every JSON node, covering type tests, key, value, string formatting and
 * container access, plus a shared UNDEFINED and empty-collection constants.
 */
package com.garlavo.engine.application.json;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public interface JsonValue extends Serializable {

    /**
     * One shared instance, returned by lookups that miss; test for it with isUndefined.
     */
    JsonValue UNDEFINED = new JsonUndefined();

    Iterable<JsonValue> EMPTY_ITEMS = Collections.emptySet();

    Iterable<String> EMPTY_KEYS = Collections.emptySet();

    Iterable<JsonValue> EMPTY_VALUES = Collections.emptySet();

    Iterable<Map.Entry<String, JsonValue>> EMPTY_ENTRIES = Collections.emptySet();

    boolean isUndefined();

    boolean hasType(int t);

    String getKey();

    Object getValue();

    String asString();

    String format(JsonFormatter formatter);

    String format(JsonFormatter formatter, String defaultValue);

    Iterable<JsonValue> getItems();

    JsonValue get(String key);

    boolean has(String key);

    Iterable<Map.Entry<String, JsonValue>> getEntries();
    
    final class JsonValueHelper {
        public static JsonValue orUndefined(JsonValue jsonValue) {
            // Lets callers treat null as UNDEFINED in one place, as parse does.
            return jsonValue == null ? JsonValue.UNDEFINED : jsonValue;
        }
    }
}
