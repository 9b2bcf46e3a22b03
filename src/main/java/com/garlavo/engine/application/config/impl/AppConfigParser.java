/*
 * Turns configuration JSON into a RemoteConfigImpl in two stages. parseObject builds a node tree
 * through a custom factory: its primitives format their text with the given formatter, and its
 * objects keep key order. parse then walks the root's known keys. toEndpoints reads endpoint maps,
 * and toGroups reads groups, overrides and fallbacks, each a name-to-endpoints map. Every shape
 * check goes through expect, which lets an undefined value through rather than failing.
 * ResponseParser reuses the same helpers for the group feed and rewraps their ParseException as
 * the response one.
 */
package com.garlavo.engine.application.config.impl;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.json.JsonArray;
import com.garlavo.engine.application.json.JsonArrayNode;
import com.garlavo.engine.application.json.JsonFormatter;
import com.garlavo.engine.application.json.JsonNodeFactory;
import com.garlavo.engine.application.json.JsonObject;
import com.garlavo.engine.application.json.JsonObjectNode;
import com.garlavo.engine.application.json.JsonParser;
import com.garlavo.engine.application.json.JsonPrimitive;
import com.garlavo.engine.application.json.JsonPrimitiveNode;
import com.garlavo.engine.application.json.JsonValue;
import com.garlavo.engine.application.manager.ConfigManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the remote configuration feed into a {@link RemoteConfigImpl}:
 * <pre>
 * { "endpoints": { key: endpoint },
 *   "groups" | "overrides" | "fallbacks": { name: { "title": t, "description": d, key: endpoint } },
 *   "sections": [ { "title", "description", "hint" } ],
 *   "items": [ { "label", "title" } ] }
 * </pre>
 * where an endpoint is { "enabled": true (when left out), "url": value, "params": { ... } }. Texts
 * read from the nodes take "${name}" values through the localization table.
 */
public class AppConfigParser {

    private final String text;
    private final ConfigManager.LocalizationTable table;

    public AppConfigParser(String text, ConfigManager.LocalizationTable table) {
        this.text = text;
        this.table = table;
    }

    public AppConfig parse() throws ConfigExceptions.ParseException {
        // Passing the table here is what routes every later asString through it; nothing below
        // formats text itself.
        final JsonValue root = parseObject(text, table);
        final RemoteConfigImpl config = new RemoteConfigImpl();
        config.endpoints = toEndpoints(root.get("endpoints"));
        // A wrong type under overrides or fallbacks is also reported as "groups", because toGroups
        // passes that name to expect.
        config.groups = toGroups(root.get("groups"));
        config.overrides = toGroups(root.get("overrides"));
        config.fallbacks = toGroups(root.get("fallbacks"));
        config.sections = new ArrayList<>();
        // When present, sections must be an array. Each element is checked as an object once, on
        // reading title. description and hint are then read from the checked node without checking
        // their own types.
        for (JsonValue each : expect(root.get("sections"), 2, "sections").getItems()) {
            final RemoteConfigImpl.SectionInfoImpl section = new RemoteConfigImpl.SectionInfoImpl();
            section.title = expect(each, 4, "sections").get("title").asString();
            section.description = each.get("description").asString();
            section.hint = each.get("hint").asString();
            config.sections.add(section);
        }
        config.items = new ArrayList<>();
        // items follows the same pattern: an array of objects, checked through label, with title
        // read afterwards.
        for (JsonValue each : expect(root.get("items"), 2, "items").getItems()) {
            final RemoteConfigImpl.MenuItemEntry item = new RemoteConfigImpl.MenuItemEntry();
            item.label = expect(each, 4, "items").get("label").asString();
            item.title = each.get("title").asString();
            config.items.add(item);
        }
        return config;
    }

    /**
     * Reads the nested group feed: { "groups" | "overrides" | "fallbacks": { name: group } }, with
     * groups as in the configuration.
     */
    public static class ResponseParser {
        private final String text;
        private final ConfigManager.LocalizationTable table;

        public ResponseParser(String text, ConfigManager.LocalizationTable table) {
            this.text = text;
            this.table = table;
        }

        public AppConfig.NestedGroupMap parse() throws ConfigExceptions.ResponseException.ParseException {
            try {
                final RemoteConfigImpl.NestedGroups nested = new RemoteConfigImpl.NestedGroups();
                // Keys are not filtered. Every top-level key becomes one nested entry, and its
                // value must be an object whose members are groups.
                for (Map.Entry<String, JsonValue> entry : parseObject(text, table).getEntries()) {
                    nested.put(entry.getKey(), toGroups(entry.getValue()));
                }
                return nested;
            } catch (ConfigExceptions.ParseException e) {
                // The message and cause are kept, so callers of this feed catch only the response
                // type and still see what failed.
                throw new ConfigExceptions.ResponseException.ParseException(e.getMessage(), e);
            }
        }
    }

    /**
     * Parses JSON text that must be an object; its texts are formatted by the given formatter.
     */
    static JsonValue parseObject(String text, final JsonFormatter formatter) throws ConfigExceptions.ParseException {
        final JsonValue root;
        try {
            // JsonParser builds nodes through this factory, so the tree's primitives and objects
            // are the subclasses below, while arrays stay plain JsonArray.
            root = JsonParser.create(new JsonNodeFactory() {
                @Override
                public JsonPrimitiveNode createPrimitive(Object value) {
                    return new FormattedPrimitive(value, formatter);
                }

                @Override
                public JsonArrayNode createArray() {
                    return new JsonArray();
                }

                @Override
                public JsonObjectNode createObject() {
                    return new OrderedObject();
                }
            }).parse(text);
        } catch (JsonParser.JsonParseException e) {
            // The parser's exception becomes the cause, and its message follows "Not JSON: ".
            throw new ConfigExceptions.ParseException("Not JSON: " + e.getMessage(), e);
        }
        // A top-level array or primitive is refused here, so every root.get in parse addresses a
        // key of an object.
        if (!root.hasType(4)) {
            throw new ConfigExceptions.ParseException("Not a JSON object: " + root, null);
        }
        return root;
    }

    /**
     * Returns value when it is undefined or of the given type (1 primitive, 2 array, 4 object).
     */
    static JsonValue expect(JsonValue value, int type, String name) throws ConfigExceptions.ParseException {
        // Example: expect(node, 2, "items") passes an array or an undefined node, but an object
        // there throws with its text in the message.
        if (!value.isUndefined() && !value.hasType(type)) {
            throw new ConfigExceptions.ParseException("Unexpected value of " + name + ": " + value, null);
        }
        return value;
    }

    private static AppConfig.KeyedMap<AppConfig.EndpointSpec> toEndpoints(JsonValue value)
            throws ConfigExceptions.ParseException {
        final RemoteConfigImpl.KeyedMapImpl<AppConfig.EndpointSpec> endpoints = new RemoteConfigImpl.KeyedMapImpl<>();
        for (Map.Entry<String, JsonValue> entry : expect(value, 4, "endpoints").getEntries()) {
            final String key = entry.getKey();
            final JsonValue spec = entry.getValue();
            // A string under title or description labels the map itself and is not an endpoint. A
            // title holding an object falls through and becomes an endpoint named title.
            if (spec.hasType(1) && "title".equals(key)) {
                endpoints.title = spec.asString();
                continue;
            } else if (spec.hasType(1) && "description".equals(key)) {
                endpoints.description = spec.asString();
                continue;
            }
            final RemoteConfigImpl.EndpointSpecImpl endpoint = new RemoteConfigImpl.EndpointSpecImpl();
            endpoint.name = key;
            // Every other entry must be an object, so a string or array endpoint fails here with
            // its key in the message.
            final JsonValue enabled = expect(spec, 4, key).get("enabled");
            // Boolean.parseBoolean is true only for "true" in any case, so any other text under
            // enabled turns the endpoint off; only an absent enabled counts as on.
            endpoint.enabled = enabled.isUndefined() || Boolean.parseBoolean(enabled.asString());
            // url and params are stored as raw nodes and may be undefined; nothing here checks
            // their types.
            endpoint.url = spec.get("url");
            endpoint.params = spec.get("params");
            endpoints.put(entry.getKey(), endpoint);
        }
        return endpoints;
    }

    private static AppConfig.KeyedMap<AppConfig.KeyedMap<AppConfig.EndpointSpec>> toGroups(JsonValue value)
            throws ConfigExceptions.ParseException {
        final RemoteConfigImpl.KeyedMapImpl<AppConfig.KeyedMap<AppConfig.EndpointSpec>> groups =
                new RemoteConfigImpl.KeyedMapImpl<>();
        for (Map.Entry<String, JsonValue> entry : expect(value, 4, "groups").getEntries()) {
            groups.put(entry.getKey(), toEndpoints(entry.getValue()));
        }
        return groups;
    }

    /**
     * An object that keeps the order of its keys, so groups are searched in document order.
     */
    static class OrderedObject extends JsonObject {
        @Override
        protected Map<String, JsonValue> getMap(boolean create) {
            // Replacing the base map with a LinkedHashMap keeps keys in insertion order. A call
            // with create false on an object that has no entries gets null.
            if (entries == null && create) {
                entries = new LinkedHashMap<>();
            }
            return entries;
        }
    }

    /**
     * A primitive whose text is formatted (asString) by the given formatter; toString keeps the
     * value as it is.
     */
    static class FormattedPrimitive extends JsonPrimitive {
        /**
         * Transient, so serialization leaves the formatter out and a deserialized primitive holds
         * null here.
         */
        private final transient JsonFormatter formatter;

        FormattedPrimitive(Object value, JsonFormatter formatter) {
            super(value);
            this.formatter = formatter;
        }

        @Override
        protected JsonFormatter getFormatter() {
            // This hook is the only formatting change from JsonPrimitive; asString itself is
            // inherited.
            return formatter;
        }

        @Override
        public String toString() {
            // The error messages above concatenate values, so for primitives they reach this
            // method and show the value as stored.
            return format(null, "");
        }
    }
}
