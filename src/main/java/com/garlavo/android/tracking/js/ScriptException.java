package com.garlavo.android.tracking.js;

import org.mozilla.javascript.cf;

public class ScriptException extends RuntimeException {

    public ScriptException(cf cause) {
        super(cause);
    }

    public ScriptException(String desc) {
        super(desc);
    }

}
