package com.garlavo.common.parser.exception;

/**
 * Exception will be thrown during parsing.
 */
public class ParseException2 extends Exception {

    /**
     * Constructs an {@code ParseException2} with no detail message.
     */
    public ParseException2() {
        super();
    }

    /**
     * Constructs an {@code ParseException2} with the specified detail message
     * and cause.
     *
     * @param s     the detail message
     * @param cause the nested cause
     */
    public ParseException2(String s, Throwable cause) {
        // Keeps the cause so the underlying failure stays in the stack trace.
        super(s, cause);
    }

    /**
     * Constructs an {@code ParseException2} with the specified detail message.
     *
     * @param s the detail message
     */
    public ParseException2(String s) {
        super(s);
    }

}
