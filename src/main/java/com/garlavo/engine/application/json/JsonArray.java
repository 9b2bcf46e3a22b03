/*
 * Array node that stores child values in a list created on first add, so an array that never
 * received an item holds no list; it reports type 2.
 */
package com.garlavo.engine.application.json;

import java.util.ArrayList;
import java.util.List;

public class JsonArray extends JsonNode implements JsonArrayNode {

    protected List<JsonValue> items;

    protected List<JsonValue> getItemList(boolean create) {
        List<JsonValue> items = this.items;
        if (items == null && create) {
            this.items = items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String toString() {
        // Without a list, prints "[]" instead of null.
        List<?> items = getItemList(false);
        return items != null ? items.toString() : "[]";
    }

    @Override
    public Iterable<JsonValue> getItems() {
        // Returns the backing list itself, not a copy, or the shared empty set.
        Iterable<JsonValue> items = getItemList(false);
        return items != null ? items : EMPTY_ITEMS;
    }

    @Override
    public void add(JsonValue item) {
        getItemList(true).add(item);
    }
}
