/*
 * Leaf node of type 1 wrapping a single value object; its text comes from the value's toString.
 */
package com.garlavo.engine.application.json;

public class JsonPrimitive extends JsonNode implements JsonPrimitiveNode {

    protected Object value;

    public JsonPrimitive() {
        this(null);
    }

    public JsonPrimitive(Object value) {
        setValue(value);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        String result = asString();
        // Maps a null value to "", so toString never returns null.
        return result != null ? result : "";
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
