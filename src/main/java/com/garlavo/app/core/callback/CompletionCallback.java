/*
 * Single no-argument callback, onComplete, that passes no result.
 */
package com.garlavo.app.core.callback;

public interface CompletionCallback {

    void onComplete();
}
