/*
 * Error callback that also receives retry requests and plain text messages.
 */
package com.garlavo.app.core.ui.callback;

public interface ActionCallback extends ErrorCallback{
    void onRetry();
    void onMessage(String msg);
}
