/*
 * Callback pair for a ready-made message text or a raw Volley error.
 */
package com.garlavo.app.core.network;

import com.android.volley.VolleyError;

public interface ErrorCallback {

    void onMessage(String message);

    void onError(VolleyError error);
}
