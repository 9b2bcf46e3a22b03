package com.garlavo.app.core.network;

import com.android.volley.u;

/**
 * onMessage receives ready-to-show text. onError receives every other failure.
 */
public interface ErrorCallback {

    void onMessage(String message);

    void onError(u error);
}
