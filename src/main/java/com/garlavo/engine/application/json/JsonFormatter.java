/*
 * Implemented by the configuration look-up table and its templates to render values with
 * substitution.
 */
package com.garlavo.engine.application.json;

/**
 * Turns a value into text for JsonValue.format; defValue is the text to give when it has none.
 */
public interface JsonFormatter {

    String format(JsonValue value, String defValue);
}
