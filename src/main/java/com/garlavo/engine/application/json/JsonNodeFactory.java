/*
 * Supplies JsonParser with the nodes it fills. Primitives get their value at creation, while
 * arrays and objects start empty and are filled through add and put. DEFAULT returns a new
 * instance on every call, never a shared one.
 */
package com.garlavo.engine.application.json;

/**
 * Creates the nodes JsonParser builds its tree from. DEFAULT makes JsonPrimitive, JsonArray and
 * JsonObject.
 */
public interface JsonNodeFactory {

    JsonNodeFactory DEFAULT = new JsonNodeFactory() {
        @Override
        public JsonPrimitiveNode createPrimitive(Object value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonArrayNode createArray() {
            return new JsonArray();
        }

        @Override
        public JsonObjectNode createObject() {
            return new JsonObject();
        }
    };

    JsonPrimitiveNode createPrimitive(Object value);

    JsonArrayNode createArray();

    JsonObjectNode createObject();
}
