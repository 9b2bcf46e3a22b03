package com.garlavo.app.core.network;

import com.android.volley.p;

/**
 * Joins both listener interfaces so that one object can be passed twice to ServiceRequest.
 */
public interface ResponseCallback<T> extends p.a_2, p.b_2<T> {
}
