/*
 * Holds one node of a parsed menu and lets callers walk the menu as a tree through parent and
 * children, or as a flat list in document order through getNext. The parser in the same package
 * fills the package-private fields and the children list. Each child keeps a reference to its
 * parent, which getNext climbs.
 */
package com.garlavo.engine.application.config.impl;

import com.garlavo.engine.application.config.MenuElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A menu read by {@link MenuParser}. getLocalizedName reads its options.
 */
public class MenuElementImpl implements MenuElement {

    String name;
    String icon;
    String tooltip;
    /**
     * Maps a locale to a localized name. getLocalizedName gives null for a locale that is not
     * present.
     */
    final HashMap<String, String> options = new HashMap<>();
    final ArrayList<MenuElement> children = new ArrayList<>();
    private final MenuElementImpl parent;

    MenuElementImpl(MenuElementImpl parent) {
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocalizedName(String locale) {
        return options.get(locale);
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public MenuElement getParent() {
        return parent;
    }

    /**
     * The element after this one in document order: its first child, else the next sibling of it
     * or of its nearest ancestor that has one.
     */
    @Override
    public MenuElement getNext() {
        // Example: a root with children A (which has child A1) and B. A gives A1, A1 gives B, and
        // B gives null.
        if (!children.isEmpty()) {
            return children.get(0);
        }
        for (MenuElementImpl each = this; each.parent != null; each = each.parent) {
            final List<MenuElement> siblings = each.parent.children;
            // indexOf uses equals, which this class does not override, so the sibling is found by
            // identity.
            final int index = siblings.indexOf(each);
            if (index + 1 < siblings.size()) {
                return siblings.get(index + 1);
            }
        }
        return null;
    }

    @Override
    public List<MenuElement> getChildren() {
        // The live list is returned, so changes made through it alter the tree and what getNext
        // walks.
        return children;
    }
}
