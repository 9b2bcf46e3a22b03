/*
 * Lets the parser fill an object node member by member, each under its key.
 */
package com.garlavo.engine.application.json;

/**
 * An object node (type 4) that takes its members by key.
 */
public interface JsonObjectNode extends JsonNodeBase {

    void put(String key, JsonValue value);
}
