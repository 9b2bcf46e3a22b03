/*
 * Groups checked exceptions for the configuration feed: ParseException for the main text, and
 * ResponseException for the group feed with its own nested ParseException. The nested one does not
 * extend the outer ParseException, so catching one does not catch the other.
 * AppConfigParser.ResponseParser wraps the first into the second.
 */
package com.garlavo.engine.application.config;

/**
 * Errors of the remote configuration feed.
 */
public final class ConfigExceptions {

    private ConfigExceptions() {
    }

    /**
     * The configuration text is not a configuration.
     */
    public static class ParseException extends Exception {
        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Errors of the nested group feed.
     */
    public static class ResponseException extends Exception {
        public ResponseException(String message, Throwable cause) {
            super(message, cause);
        }

        public static class ParseException extends ResponseException {
            public ParseException(String message, Throwable cause) {
                super(message, cause);
            }
        }
    }
}
