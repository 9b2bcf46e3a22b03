/*
 * Base node that supplies empty defaults for every container query and builds string output from
 * an optional formatter or from getValue.
 */
package com.garlavo.engine.application.json;

import java.util.Map;

public abstract class JsonNode implements JsonNodeBase {

    public abstract int getType();

    protected String key;

    @Override
    public final boolean isUndefined() {
        return hasType(8);
    }

    @Override
    public final boolean hasType(int t) {
        // Types are bit flags, so one mask can test several at once: an array (2) checked with
        // hasType(6) gives 2 & 6 = 2, which is true.
        return (getType() & t) != 0;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public String asString() {
        return asString(null);
    }

    public String asString(String defValue) {
        return this.format(getFormatter(), defValue);
    }

    @Override
    public String format(JsonFormatter formatter) {
        return this.format(formatter, null);
    }

    @Override
    public String format(JsonFormatter formatter, String defValue) {
        // A formatter takes full control and receives the default. Without one, a null value falls
        // back to defValue, so arrays and objects, whose getValue is null here, yield defValue.
        if (formatter != null) {
            defValue = formatter.format(this, defValue);
        } else {
            Object value = getValue();
            if (value != null) {
                defValue = value.toString();
            }
        }
        return defValue;
    }

    protected JsonFormatter getFormatter() {
        return null;
    }

    @Override
    public Iterable<JsonValue> getItems() {
        return EMPTY_ITEMS;
    }

    @Override
    public JsonValue get(String key) {
        return UNDEFINED;
    }

    @Override
    public boolean has(String key) {
        return false;
    }

    @Override
    public Iterable<Map.Entry<String, JsonValue>> getEntries() {
        return EMPTY_ENTRIES;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }
}
