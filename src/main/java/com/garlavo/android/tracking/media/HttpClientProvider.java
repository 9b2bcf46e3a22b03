/*
 * Provides one OkHttpClient, built on first use and shared through a holder-class singleton. The
 * client has 100-second connect and read timeouts and a network interceptor that sets the
 * User-Agent header on every request.
 */
package com.garlavo.android.tracking.media;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClientProvider {
    private OkHttpClient client;

    public static HttpClientProvider getInstance() {
        return SingletonHolder.instance;
    }

    public static OkHttpClient getClient() {
        return getInstance().client;
    }

    private HttpClientProvider() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100000L, TimeUnit.MILLISECONDS)
                .readTimeout(100000L, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(System.getProperty("http.agent")));
        client = builder.build();
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs only once even under concurrent first calls, so exactly one client is built.
     */
    private static class SingletonHolder {
        private static final HttpClientProvider instance = new HttpClientProvider();
    }

    private static class UserAgentInterceptor implements Interceptor {
        /**
         * Used when the http.agent system property is null or empty.
         */
        private String userAgent = "Android";
        UserAgentInterceptor(String agent) {
            if(!TextUtils.isEmpty(agent))
                userAgent = agent;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // header replaces any User-Agent already on the request instead of adding a second
            // value.
            return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
        }
    }
}
