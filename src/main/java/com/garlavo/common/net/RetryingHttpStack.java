package com.garlavo.common.net;

import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * The <code>RetryingHttpStack</code> falls back to the cached entry of a request when the
 * request fails, depending on the request's retry mode.
 */

public class RetryingHttpStack extends com.android.volley.toolbox.BasicNetwork {

    /**
     * A provider that returns 0 gets this value, so the cache fallback stays off unless a request
     * asks for it.
     */
    private static int defaultRetryCount = 0;

    public RetryingHttpStack(com.android.volley.toolbox.BaseHttpStack urlFetcher) {
        super(urlFetcher);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {

        NetworkResponse response = null;

        int retryCount = resolveRetryCount(request);

        // Mode 1 falls back on any VolleyError, mode 2 only on NetworkError. Mode 0 and unknown values rethrow.
        switch (retryCount) {
            case 0:
            default:
                response = super.performRequest(request);
                break;
            case 1:
                try {
                    response = super.performRequest(request);
                } catch (VolleyError e) {
                    // The entry is non-null here, since resolveRetryCount returns nonzero only
                    // when getCacheEntry() was non-null.
                    Cache.Entry entry = request.getCacheEntry();
                    response = new NetworkResponse(entry.data, entry.responseHeaders);
                }
                break;
            case 2:
                try {
                    response = super.performRequest(request);
                } catch (NetworkError e) {
                    Cache.Entry entry = request.getCacheEntry();
                    response = new NetworkResponse(entry.data, entry.responseHeaders);
                }
                break;
        }
        return response;
    }

    private int resolveRetryCount(Request<?> request) {
        boolean shouldRetry = request.shouldCache();
        boolean hasCacheEntity = request.getCacheEntry() != null;

        // Fallback requires both shouldCache() to be true and a cached entry to exist; otherwise the mode is
        // 0.
        if (shouldRetry && hasCacheEntity) {
            if (request instanceof RetryCountProvider) {
                int retryCount = ((RetryCountProvider) request).getRetryCount();
                return retryCount == 0 ? defaultRetryCount : retryCount;
            }
            return defaultRetryCount;
        }

        return 0;
    }

}
