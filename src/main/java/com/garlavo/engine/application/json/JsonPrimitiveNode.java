package com.garlavo.engine.application.json;

/**
 * A leaf node (type 1): string, number, boolean or JSON null.
 */
public interface JsonPrimitiveNode extends JsonNodeBase {
}
