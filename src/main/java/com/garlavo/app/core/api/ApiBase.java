/*
 * Tags each queued request with a per-instance string, the class name plus hex hash code, so that
 * cancel can drop every request this instance put on the shared HttpClient queue.
 */
package com.garlavo.app.core.api;

import com.android.volley.Request;
import com.garlavo.common.net.HttpClient;

public class ApiBase {
    protected final String requestTag;

    public ApiBase() {
        requestTag = getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    public Request<?> execute(Request<?> request) {
        request.setTag(requestTag);
        return HttpClient.getRequestQueue().add(request);
    }

    public void cancel() {
        HttpClient.getRequestQueue().cancelAll(requestTag);
    }
}
