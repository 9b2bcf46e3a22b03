/*
 * Joins Volley's success and error listeners into one callback type.
 */
package com.garlavo.app.core.network;

import com.android.volley.Response;

public interface ResponseCallback<T> extends Response.ErrorListener, Response.Listener<T> {
}
