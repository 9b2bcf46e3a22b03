/*
 * Three no-argument notifications, onLoading, onLoaded and onFailed, each returning nothing.
 */
package com.garlavo.app.core.callback;

public interface StateCallback {

    void onLoading();

    void onLoaded();

    void onFailed();
}
