/*
 * Exposes menus as a name-keyed map of primitive nodes; Section and Entry are empty marker types
 * with no members.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.json.JsonPrimitiveNode;

import java.util.Map;

/**
 * Menus by name, with the section and entry types that impl/MenuConfigImpl holds.
 */
public interface MenuConfig {

    Map<String, JsonPrimitiveNode> getMenus();

    interface Section {
    }

    interface Entry {
    }
}
