/*
 * Implements AppConfig by keeping each part in a public field that its getter returns directly, so
 * callers see the very objects that were assigned, or null when a field was never set.
 * KeyedMapImpl supplies the concrete map for endpoint maps and their groups, and the nested
 * classes give field-backed versions of the endpoint, section and menu item types.
 */
package com.garlavo.engine.application.config.impl;

import com.garlavo.engine.application.json.JsonValue;
import com.garlavo.engine.application.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class RemoteConfigImpl implements AppConfig {

    public KeyedMap<EndpointSpec> endpoints;
    public KeyedMap<KeyedMap<EndpointSpec>> groups;
    public KeyedMap<KeyedMap<EndpointSpec>> overrides;
    public KeyedMap<KeyedMap<EndpointSpec>> fallbacks;
    public List<SectionInfo> sections;
    public List<MenuItemInfo> items;

    @Override
    public KeyedMap<EndpointSpec> getEndpoints() {
        return endpoints;
    }

    @Override
    public KeyedMap<KeyedMap<EndpointSpec>> getGroups() {
        return groups;
    }

    @Override
    public KeyedMap<KeyedMap<EndpointSpec>> getOverrides() {
        return overrides;
    }

    @Override
    public KeyedMap<KeyedMap<EndpointSpec>> getFallbacks() {
        return fallbacks;
    }

    @Override
    public List<SectionInfo> getSections() {
        return sections;
    }

    @Override
    public List<MenuItemInfo> getItems() {
        return items;
    }


    /**
     * Three string keys lead down to one spec: the outer key picks a group, the next picks an
     * endpoint map, and the last picks the EndpointSpec.
     */
    public static class NestedGroups
            extends KeyedMapImpl<KeyedMap<KeyedMap<EndpointSpec>>>
            implements NestedGroupMap {
    }

    /**
     * As a LinkedHashMap it iterates keys in insertion order, and putting an existing key replaces
     * the value without moving it; title and description are not map entries, so the map's equals
     * and hashCode ignore them.
     */
    @SuppressWarnings("WeakerAccess")
    public static class KeyedMapImpl<T>
            extends LinkedHashMap<String, T>
            implements AppConfig.KeyedMap<T> {
        public String title;
        public String description;
    }

    @SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
    public static class EndpointSpecImpl
            implements EndpointSpec {

        public String name; // Special field, tell the name of the enclosed item
        public boolean enabled;
        public JsonValue url;
        public JsonValue params;

        // The parsed JSON object.
        public JSONObject json;

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public JsonValue getUrl() {
            return url;
        }

        @Override
        public JsonValue getParams() {
            return params;
        }

        // Prints the name field under the label nlid, followed by the three values the interface
        // exposes; the json field is left out.
        @Override
        public String toString() {
            return "{nlid=" + name + ",enabled=" + enabled + ",url=" + url + ",params=" + params + "}";
        }

    }

    public static class SectionInfoImpl
            implements SectionInfo {

        public String title;
        public String description;

        /**
         * Not reachable through SectionInfo; only code that knows this class can read it.
         */
        public String hint;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

    }

    public static class MenuItemEntry
            implements MenuItemInfo {

        public String label;
        public String title;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getLabel() {
            return label;
        }

    }

}
