/*
 * Lets whatever builds the tree name a node after the node has been created.
 */
package com.garlavo.engine.application.json;

/**
 * A JsonValue whose key can be set by the tree that holds it.
 */
public interface JsonNodeBase extends JsonValue {

    void setKey(String key);
}
