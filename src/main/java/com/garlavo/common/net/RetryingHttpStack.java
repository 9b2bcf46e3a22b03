package com.garlavo.common.net;

import com.android.volley.b_2;
import com.android.volley.j;
import com.android.volley.k;
import com.android.volley.n;
import com.android.volley.u;

/**
 * The <code>RetryingHttpStack</code> falls back to the cached entry of a request when the
 * request fails, depending on the request's retry mode.
 */

public class RetryingHttpStack extends com.android.volley.toolbox.b_2 {

    /**
     * A provider that returns 0 gets this value, so the cache fallback stays off unless a request
     * asks for it.
     */
    private static int defaultRetryCount = 0;

    public RetryingHttpStack(com.android.volley.toolbox.a_2 urlFetcher) {
        super(urlFetcher);
    }

    @Override
    public k a(n<?> request) throws u {

        k response = null;

        int retryCount = resolveRetryCount(request);

        // Mode 1 falls back on any u, mode 2 only on j. Mode 0 and unknown values rethrow.
        switch (retryCount) {
            case 0:
            default:
                response = super.a(request);
                break;
            case 1:
                try {
                    response = super.a(request);
                } catch (u e) {
                    // The entry is non-null here, since resolveRetryCount returns nonzero only
                    // when f() was non-null.
                    b_2.a_2 entry = request.f();
                    response = new k(entry.a, entry.g);
                }
                break;
            case 2:
                try {
                    response = super.a(request);
                } catch (j e) {
                    b_2.a_2 entry = request.f();
                    response = new k(entry.a, entry.g);
                }
                break;
        }
        return response;
    }

    private int resolveRetryCount(n<?> request) {
        boolean shouldRetry = request.r();
        boolean hasCacheEntity = request.f() != null;

        // Fallback requires both r() to be true and a cached entry to exist; otherwise the mode is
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
