/*
 * Turns configuration strings into numbers and booleans without throwing. Every method ends in
 * parseInt(String, int), parseLong or toBoolean(String, boolean), which trim the text first. The
 * other names are aliases: toInt and getInt match parseInt with a default, and parseBoolean,
 * toBoolean(String) and getBoolean all reach the three-argument toBoolean.
 */
package com.garlavo.cipher;

/**
 * Null-safe readers for configuration text. Text that is null or does not parse gives the default
 * (0 or false unless one is passed); surrounding blanks are ignored.
 */
public final class ConfigValues {

    private ConfigValues() {
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defValue) {
        if (value != null) {
            try {
                // Integer.parseInt accepts a leading sign, so " -12 " gives -12. "1.5", or a value
                // outside the int range, throws and yields the default.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
                // the default below
            }
        }
        return defValue;
    }

    public static long parseLong(String value) {
        if (value != null) {
            // There is no default parameter: null, malformed or out-of-range text gives 0L.
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ignored) {
                // the default below
            }
        }
        return 0L;
    }

    public static int toInt(String value, int defValue) {
        return parseInt(value, defValue);
    }

    public static int getInt(String value, int defValue) {
        return parseInt(value, defValue);
    }

    /**
     * True only for "true" in any letter case.
     */
    public static boolean parseBoolean(String value) {
        return toBoolean(value, false);
    }

    public static boolean toBoolean(String value) {
        return toBoolean(value, false);
    }

    /**
     * "true" or "false" in any letter case; any other text gives defValue.
     */
    public static boolean toBoolean(String value, boolean defValue) {
        if (value != null) {
            final String text = value.trim();
            // Example: " TRUE " gives true, while "yes" or "1" falls through to defValue.
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(String value, boolean defValue) {
        return toBoolean(value, defValue);
    }

    /**
     * A switch set for the process as a system property (e.g. -DlogFresco=true); off by default.
     */
    public static boolean getFlag(String name) {
        // An unset property reads as null and therefore as false.
        return toBoolean(System.getProperty(name), false);
    }
}
