/*
 * Builds and holds one process-wide Volley request queue backed by OkHttp, with a disk response
 * cache and a bitmap image loader. Setup runs from init through initWithThreads, which builds an
 * OkHttp client with timeouts, a User-Agent interceptor and a cookie jar, and then initWithClient,
 * which creates and starts the queue and swaps in a new singleton. Each init call overwrites the
 * shared static fields. init must run before getRequestQueue or getCache, which otherwise throw.
 * Requests go through RetryingHttpStack, which may answer from a cached entry when the network
 * call fails.
 */
package com.garlavo.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import com.garlavo.common.request.OkHttpStack;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The singleton class <code>HttpClient</code> is a logic layer and help user to init request
 * queue
 *
 * @see <code>OkHttpStack</code> how to init the OkHttp
 */
public class HttpClient {

    /**
     * Client given to the most recent createRequestQueue call; each init replaces it.
     */
    private static OkHttpClient okHttpClient;
    private static HttpClient instance;
    private static ErrorHandler errorHandler;
    /**
     * Disk cache of the current queue; a new cache object is created on every init.
     */
    private static Cache cache;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Cookie store shared by the OkHttp cookie jar and the process-wide default CookieHandler;
     * each createClientBuilder call recreates it.
     */
    private static CookieManager cookieManager;

    /**
     * Init the <code>HttpClient</code>.
     */
    public static void init(Context context, String userAgent, boolean trustAll) {
        // Uses five network dispatcher threads for the queue.
        initWithThreads(context, 5, userAgent, trustAll);
    }

    /**
     * Init the <code>HttpClient</code>.
     *
     * @param context      should not be null.
     * @param threadsCount how many thread of the dispatcher.
     */
    public static void initWithThreads(Context context, int threadsCount, String userAgent, boolean trustAll) {
        OkHttpClient.Builder builder = createClientBuilder(userAgent, trustAll);
        initWithClient(context, threadsCount, builder.build());
    }

    public static void initWithClient(Context context, int threadCount, OkHttpClient client) {
        RequestQueue requestQueue = createRequestQueue(context, threadCount, client);
        replaceInstance(context, requestQueue);
    }

    private static void replaceInstance(Context context, RequestQueue requestQueue) {
        // stop() is called on the previous instance's queue before the new instance takes its place.
        if (null != instance) {
            // Stopping the old queue halts its dispatcher threads so that two queues do not keep
            // running; requests still pending on it are not moved to the new queue.
            instance.requestQueue.stop();
        }
        // The constructor only reads display metrics from this context, to size the bitmap cache.
        instance = new HttpClient(context.getApplicationContext(), requestQueue);
    }


    public static RequestQueue getRequestQueue() {
        // Throws a NullPointerException with "Must call init()." while no instance exists.
        ensureInitialized();
        return instance.requestQueue;
    }

    public static Cache getCache() {
        ensureInitialized();
        return cache;
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    //------------------------------------------------------------

    public static OkHttpClient.Builder createClientBuilder(String userAgent, boolean trustAll) {
        // ACCEPT_ALL stores cookies from every host, and making it the default handler lets
        // HttpURLConnection code in the process share the same store.
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three timeouts are 15,000 ms. The User-Agent interceptor is added as a network
        // interceptor, so it runs on every request OkHttp actually sends, including redirects.
        builder.connectTimeout(15_000, TimeUnit.MILLISECONDS)
               .readTimeout(15_000, TimeUnit.MILLISECONDS)
               .writeTimeout(15_000, TimeUnit.MILLISECONDS)
               .addNetworkInterceptor(new UserAgentInterceptor(userAgent))
               .cookieJar(new JavaNetCookieJar(cookieManager));

        // When trustAll is false, the builder keeps OkHttp's own hostname verifier and TLS socket
        // factory.
        if (trustAll) {
            configureTrustAll(builder);
        }
        return builder;
    }

    // ------------------------------------------------------------

    private static void ensureInitialized() {
        if (null == instance) {
            throw new NullPointerException("Must call init().");
        }
    }

    /**
     * The cache sits in the app's cache directory and is capped at 50 * 1024 * 1024 = 52,428,800
     * bytes.
     */
    private static RequestQueue createRequestQueue(Context context, int threadCount, OkHttpClient client) {
        // ensure cache initialize.
        cache = new DiskBasedCache(context.getCacheDir(), 50 * 1024 * 1024);
        okHttpClient = client;
        // Wraps OkHttp in a Volley network that can fall back to a request's cached entry when the
        // call fails.
        RetryingHttpStack hurlStack = new RetryingHttpStack(new OkHttpStack(okHttpClient));
        RequestQueue requestQueue = new RequestQueue(cache, hurlStack, threadCount);
        // The queue is returned already running, with a cache thread plus threadCount network
        // dispatchers.
        requestQueue.start();
        return requestQueue;
    }

    private static void configureTrustAll(OkHttpClient.Builder builder) {
        // Replaces OkHttp's verifier with the platform HttpsURLConnection default.
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        final X509TrustManager trustManager = defaultTrustManager();
        // If no X509 trust manager was found, the builder keeps its default socket factory.
        if (trustManager != null) {
            builder.sslSocketFactory(createTrustAllSocketFactory(trustManager), trustManager);
        }
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificate
            // authorities.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // Failures are only printed, and the method then returns null.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static SSLSocketFactory createTrustAllSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory socketFactory;
        // Set TLS version to handshake.
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; the given trust
            // manager is the only one used.
            sc.init(null, new TrustManager[]{trustManager}, new java.security.SecureRandom());
            socketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // On failure, this falls back to the default SSL socket factory, which is then paired
            // with the trust manager in the builder.
            socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        return socketFactory;
    }

    // ------------------------------------------------------------

    private static class UserAgentInterceptor implements Interceptor {
        /**
         * Used when the constructor receives a null or empty agent.
         */
        private String userAgent = System.getProperty("http.agent");

        UserAgentInterceptor(String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                this.userAgent = userAgent;
            }
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            // header() replaces any existing User-Agent value rather than adding a second one.
            return chain.proceed(chain.request().newBuilder()
                                   .header("User-Agent", userAgent)
                                   .build());
        }
    }

    /**
     * The image cache holds three screens at 4 bytes per pixel. For example, a 1080x1920 display
     * gives 3 * 1080 * 1920 * 4 = 24,883,200 bytes.
     */
    private HttpClient(Context context, RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        BitmapLruCache cache = new BitmapLruCache(context);
        this.imageLoader = new ImageLoader(this.requestQueue, cache);
    }
}
