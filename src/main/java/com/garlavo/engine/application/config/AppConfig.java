package com.garlavo.engine.application.config;

import com.garlavo.engine.application.json.JsonValue;

import java.util.List;
import java.util.Map;

public interface AppConfig {

    /**
     * The basic endpoint map.
     */
    KeyedMap<EndpointSpec> getEndpoints();

    /**
     * Groups of endpoint maps.
     */
    KeyedMap<KeyedMap<EndpointSpec>> getGroups();

    /**
     * Override endpoint maps.
     */
    KeyedMap<KeyedMap<EndpointSpec>> getOverrides();

    /**
     * Fallback endpoint maps.
     */
    KeyedMap<KeyedMap<EndpointSpec>> getFallbacks();

    /**
     * Section informations, with title and description.
     */
    List<SectionInfo> getSections();

    /**
     * Menu items, each with a title from LabeledItem and its own label.
     */
    List<MenuItemInfo> getItems();

    /**
     * EndpointSpec is the very basic interface which defines an item.
     */
    @SuppressWarnings("unused")
    interface EndpointSpec {

        /**
         * Indicates whether this endpoint is enabled.
         */
        boolean isEnabled();

        /**
         * The url value of this endpoint.
         */
        JsonValue getUrl();

        /**
         * The parameters of this endpoint.
         */
        JsonValue getParams();

    }

    /**
     * Common title accessor shared by sections and menu items.
     */
    @SuppressWarnings("unused")
    interface LabeledItem {
        String getTitle();
    }

    interface SectionInfo extends LabeledItem {
        String getDescription();
    }

    interface MenuItemInfo extends LabeledItem {
        String getLabel();
    }

    /**
     * A keyed map is a key-value pair holder. The key must be unique, while the value doesn't.
     */
    @SuppressWarnings({"unused", "UnnecessaryInterfaceModifier"})
    interface KeyedMap<T>
            extends Map<String, T> {
    }

    /**
     * Three key levels: outer key, then group key, then endpoint key, mapping to an EndpointSpec.
     */
    @SuppressWarnings("unused")
    interface NestedGroupMap extends KeyedMap<KeyedMap<KeyedMap<EndpointSpec>>> {
    }

}
