package com.garlavo.android.tracking.media;

import android.text.TextUtils;

import d.ab;
import d.u;
import d.w;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The holder class is initialized on first getInstance(), so the JVM builds exactly one provider.
 */
public class HttpClientProvider {
    private w client;

    public static HttpClientProvider getInstance() {
        return SingletonHolder.instance;
    }

    public static w getClient() {
        return getInstance().client;
    }

    private HttpClientProvider() {
        w.a_2 builder = new w.a_2();
        builder.a(100000L, TimeUnit.MILLISECONDS)
                .b(100000L, TimeUnit.MILLISECONDS)
                .b(new UserAgentInterceptor(System.getProperty("http.agent")));
        client = builder.a();
    }

    private static class SingletonHolder {
        private static final HttpClientProvider instance = new HttpClientProvider();
    }

    /**
     * Sends the "http.agent" system property as User-Agent, or "Android" when that property is
     * empty or absent.
     */
    private static class UserAgentInterceptor implements u {
        private String userAgent = "Android";
        UserAgentInterceptor(String agent) {
            if(!TextUtils.isEmpty(agent))
                userAgent = agent;
        }

        @Override
        public ab a(u.a_2 chain) throws IOException {
            return chain.a(chain.a().f().a("User-Agent", userAgent).d());
        }
    }
}
