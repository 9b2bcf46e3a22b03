/*
 * Turns the menu feed text into a tree of menu elements. The text is first parsed into a JSON
 * object together with the localization table. toElement then builds each element and recurses
 * into its children. Parse errors from the configuration parser are rethrown as menu parse errors
 * with the same message and cause.
 */
package com.garlavo.engine.application.config.impl;

import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.config.MenuElement;
import com.garlavo.engine.application.config.MenuExceptions;
import com.garlavo.engine.application.json.JsonValue;
import com.garlavo.engine.application.manager.ConfigManager;

import java.util.Map;

/**
 * Reads the menu feed into a tree of {@link MenuElementImpl}:
 * <pre>
 * { "name": n, "icon": text key, "tooltip": t, "options": { name: value }, "children": [ menu ] }
 * </pre>
 * Texts take "${name}" values through the localization table.
 */
public class MenuParser {

    private final String text;
    private final ConfigManager.LocalizationTable table;

    public MenuParser(String text, ConfigManager.LocalizationTable table) {
        this.text = text;
        this.table = table;
    }

    public MenuElement parse() throws MenuExceptions.ParseException {
        try {
            return toElement(AppConfigParser.parseObject(text, table), null);
        } catch (ConfigExceptions.ParseException e) {
            // The original exception is kept as the cause, so its stack trace stays available to
            // callers.
            throw new MenuExceptions.ParseException(e.getMessage(), e);
        }
    }

    /**
     * The recursion is as deep as the menu is nested.
     */
    private static MenuElementImpl toElement(JsonValue value, MenuElementImpl parent) throws ConfigExceptions.ParseException {
        final MenuElementImpl element = new MenuElementImpl(parent);
        // 4 and 2 are the object and array types as the node interfaces number them; they are
        // passed to expect for the element and for its children list.
        element.name = AppConfigParser.expect(value, 4, "children").get("name").asString();
        element.icon = value.get("icon").asString();
        element.tooltip = value.get("tooltip").asString();
        for (Map.Entry<String, JsonValue> option : AppConfigParser.expect(value.get("options"), 4, "options").getEntries()) {
            element.options.put(option.getKey(), option.getValue().asString());
        }
        for (JsonValue child : AppConfigParser.expect(value.get("children"), 2, "children").getItems()) {
            // The parent is given at construction, and children are added in feed order, which is
            // the order getNext follows.
            element.children.add(toElement(child, element));
        }
        return element;
    }
}
