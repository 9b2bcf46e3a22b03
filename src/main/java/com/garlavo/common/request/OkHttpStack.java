/*
 * Adapts OkHttp to Volley's BaseHttpStack. executeRequest copies the Volley request's URL,
 * headers, method and body into an OkHttp request, runs it synchronously, and wraps the status,
 * headers and body stream in Volley's HttpResponse. The client passed in is shared across calls
 * and is only copied when a request asks for a timeout other than 15000 ms.
 * setConnectionParametersForRequest picks the HTTP method and, through createRequestBody, the
 * body.
 */
package com.garlavo.common.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>Use OkHttp as network stack for Volley Library</p>
 */
public class OkHttpStack extends BaseHttpStack {

    private final OkHttpClient okHttpClient;

    public OkHttpStack(final OkHttpClient client) {
        this.okHttpClient = client;
    }

    @Override
    public HttpResponse executeRequest(final Request<?> request,
                                  final Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = okHttpClient;
        // 15000 matches BaseRequest's default. Any other value, e.g. 30000, builds a derived
        // client with 30-second connect, read and write timeouts, while a 15000 request uses the
        // shared client's own timeouts unchanged.
        if (timeoutMs != 15000) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            client = builder.build();
        }

        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        okHttpRequestBuilder.url(request.getUrl());

        Map<String, String> headers = request.getHeaders();
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        // header() replaces earlier values of the same name, whereas addHeader above appends, so
        // additionalHeaders override request headers with matching names.
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.header(name, additionalHeaders.get(name));
        }

        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        okhttp3.Request okHttpRequest = okHttpRequestBuilder.build();
        Response okHttpResponse = client.newCall(okHttpRequest).execute();

        ResponseBody body = okHttpResponse.body();

        // The body stream is handed over unread for Volley to consume; contentLength is -1 when
        // OkHttp does not know the length.
        return body != null ?
                new HttpResponse(okHttpResponse.code(), parseHeaders(okHttpResponse.headers()),
                        (int) body.contentLength(), body.byteStream())
                : new HttpResponse(okHttpResponse.code(), parseHeaders(okHttpResponse.headers()));
    }

    private static List<Header> parseHeaders(final Headers headers) {
        final List<Header> result = new ArrayList<>(headers.size());
        // Headers with empty names are skipped; a name with several values yields one Header per
        // value.
        for (final String name : headers.names()) {
            if (!TextUtils.isEmpty(name)) {
                for (final String value : headers.values(name)) {
                    result.add(new Header(name, value));
                }
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(final okhttp3.Request.Builder builder,
                                                          final Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Method.GET:
                builder.get();
                break;
            case Method.DELETE:
                builder.delete();
                break;
            case Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Method.HEAD:
                builder.head();
                break;
            case Method.OPTIONS:
                builder.method("OPTIONS", (RequestBody) null);
                break;
            case Method.TRACE:
                builder.method("TRACE", (RequestBody) null);
                break;
            case Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            // Uses getPostBody instead of getBody. When it is null no method is set, so the
            // builder keeps OkHttp's default GET.
            case Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility.
                final byte[] body = request.getPostBody();
                if (body != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), body));
                }
                break;
            // Any method constant not listed above fails the request with IllegalStateException.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * MediaType.parse gives the body content type. The empty-array substitution matters because
     * OkHttp's post, put and patch reject a missing body.
     */
    private static RequestBody createRequestBody(final Request request)
            throws AuthFailureError {
        final byte[] body = request.getBody();
        // A null body from getBody is sent as an empty body.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }
}
