/*
 * Mutable error record with public code fields and a message. appendTo formats it as an indented
 * block of lines, and toString reuses appendTo with a fresh buffer.
 */
package com.garlavo.media.control;

public class PlayerError {

    public int what;
    public int extra;
    public String message;

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append("Error:");
        buffer.append("\n    ").append("what: ").append(what);
        buffer.append("\n    ").append("extra: ").append(extra);
        // A null message prints as the text null; for example, what 1, extra -4 and message null
        // give the lines what: 1, extra: -4 and message: null.
        buffer.append("\n    ").append("message: ").append(message);
        return buffer;
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
