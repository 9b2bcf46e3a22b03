/*
 * Holds a single checked exception for menu text that fails to parse; the outer class only groups
 * it and cannot be instantiated.
 */
package com.garlavo.engine.application.config;

/**
 * Errors of the menu feed.
 */
public final class MenuExceptions {

    private MenuExceptions() {
    }

    /**
     * The menu text is not a menu.
     */
    public static class ParseException extends Exception {
        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
