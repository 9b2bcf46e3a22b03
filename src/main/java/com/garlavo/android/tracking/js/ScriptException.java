/*
 * Unchecked exception for script loading and validation failures, wrapping Rhino errors or a
 * message.
 */
package com.garlavo.android.tracking.js;

import org.mozilla.javascript.RhinoException;

public class ScriptException extends RuntimeException {

    public ScriptException(RhinoException cause) {
        super(cause);
    }

    public ScriptException(String desc) {
        super(desc);
    }

}
