/*
 * Type-8 marker node returned instead of null by lookups and by parse; it prints "undefined".
 */
package com.garlavo.engine.application.json;

final class JsonUndefined extends JsonNode {

    JsonUndefined() {
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
