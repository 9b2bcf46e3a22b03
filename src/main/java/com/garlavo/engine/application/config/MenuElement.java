package com.garlavo.engine.application.config;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"RedundantSuppression", "JavadocLinkAsPlainText"})
public interface MenuElement extends Serializable {

    /**
     * @return The name of this element.
     */
    String getName();

    /**
     * Get the localized name of the corresponding element.
     *
     * @param locale The locale name.
     * @return The localized name of the target element.
     */
    String getLocalizedName(String locale);

    String getIcon();

    String getTooltip();

    // Get the parent of current element
    MenuElement getParent();

    // Get the next element of current element
    MenuElement getNext();

    // Get the child elements of current element
    List<MenuElement> getChildren();

    @SuppressWarnings({"MagicCharacter", "WeakerAccess"})
    final class MenuElementUtil {
        // Compares the whole ancestor chain by default.
        public static boolean isEquivalent(MenuElement left, MenuElement right) {
            return isEquivalent(left, right, true);
        }

        /**
         * Check if two menu elements have the same name, optionally along with their parents.
         *
         * @param left The first {@link MenuElement}
         * @param right The second {@link MenuElement}
         * @param affair Whether the parents are compared too
         * @return true when two objects are equivalent.
         */
        public static boolean isEquivalent(MenuElement left, MenuElement right, boolean affair) {
            // The same reference counts as equivalent, including both null. Exactly one null is
            // not equivalent.
            boolean result = (left == right);
            if (!result && left != null && right != null) {
                final String left_name = left.getName(),
                             right_name = right.getName();
                // Names compare null-safely, so two null names match. With affair set, parents are
                // compared recursively with affair kept true, so every ancestor's name must match
                // too. The recursion ends at a shared parent or at both parents being null.
                result = (left_name != null ? left_name.equals(right_name) : null == right_name) &&
                         (!affair || isEquivalent(left.getParent(), right.getParent(), true));
            }

            return result;
        }
    }

    @SuppressWarnings("unused")
    interface MenuElementMarker extends Serializable {
    }

    enum MenuElementType {

        /**
         * value holds the lowercase string form of each type.
         */
        MENU("menu"),
        MENUITEM("menuitem"),
        SEPARATOR("separator");

        public final String value;

        MenuElementType(String value) {
            this.value = value;
        }

    }

}
