/*
 * Lets the parser fill an array node item by item, in the order of add calls.
 */
package com.garlavo.engine.application.json;

/**
 * An array node (type 2) that takes its items in order.
 */
public interface JsonArrayNode extends JsonNodeBase {

    void add(JsonValue item);
}
