/*
 * Holds menu configuration as plain public fields that outside code assigns; getMenus hands back
 * the menus map exactly as stored, with no copy or null check. The nested abstract entries carry
 * section and menu data as fields, and each holder interface exposes one such entry.
 */
package com.garlavo.engine.application.config.impl;

import com.garlavo.engine.application.json.JsonPrimitiveNode;
import com.garlavo.engine.application.json.JsonValue;
import com.garlavo.engine.application.config.MenuConfig;

import java.util.List;
import java.util.Map;

public class MenuConfigImpl implements MenuConfig {

    public Map<String, Section> sections;
    public Map<String, List<Entry>> groups;
    public Map<String, JsonPrimitiveNode> menus;

    @Override
    public Map<String, JsonPrimitiveNode> getMenus() {
        return menus;
    }

    public static abstract class SectionEntry implements Section {

        public String key;
        public String title;
        public Map<String, JsonPrimitiveNode> options;
        public JsonValue link;

    }

    /**
     * Adds tags, hint and iconUrl to the fields SectionEntry carries; nothing in this class reads
     * or checks any of them.
     */
    public static abstract class MenuEntry implements Entry {

        public List<String> tags;
        public String key;
        public String title;
        public String hint;
        public String iconUrl;
        public Map<String, JsonPrimitiveNode> options;
        public JsonValue link;

    }

    public interface SectionHolder {
        SectionEntry getSection();
    }

    public interface MenuHolder {
        MenuEntry getMenu();
    }

}
