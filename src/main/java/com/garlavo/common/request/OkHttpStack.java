package com.garlavo.common.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import d.aa;
import d.ab;
import d.ac;
import d.s;
import d.v;
import d.w;
import d.z;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>Use OkHttp as network stack for Volley Library</p>
 */
public class OkHttpStack extends BaseHttpStack {

    private final w okHttpClient;

    public OkHttpStack(final w client) {
        this.okHttpClient = client;
    }

    @Override
    public HttpResponse executeRequest(final Request<?> request,
                                  final Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        w client = okHttpClient;
        // 15000 is the timeout BaseRequest sets. Only other values, such as 30000 on a Volley
        // retry, make a separate client from the shared one, with the request timeout passed to
        // three builder calls. Otherwise the shared client is reused unchanged.
        if (timeoutMs != 15000) {
            w.a_2 builder = okHttpClient.y();
            builder.a(timeoutMs, TimeUnit.MILLISECONDS);
            builder.b(timeoutMs, TimeUnit.MILLISECONDS);
            builder.c(timeoutMs, TimeUnit.MILLISECONDS);
            client = builder.a();
        }

        z.a_2 okHttpRequestBuilder = new z.a_2();
        okHttpRequestBuilder.a(request.getUrl());

        Map<String, String> headers = request.getHeaders();
        // Request headers are applied before Volley's additional headers, and the two use
        // different builder calls.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.b(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.a(name, additionalHeaders.get(name));
        }

        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        z okHttpRequest = okHttpRequestBuilder.d();
        ab okHttpResponse = client.a(okHttpRequest).a();

        ac body = okHttpResponse.f();

        // Without a body object, the two-argument HttpResponse is used, which carries no content
        // stream.
        return body != null ?
                new HttpResponse(okHttpResponse.b(), parseHeaders(okHttpResponse.e()),
                        (int) body.b(), body.c())
                : new HttpResponse(okHttpResponse.b(), parseHeaders(okHttpResponse.e()));
    }

    private static List<Header> parseHeaders(final s headers) {
        final List<Header> result = new ArrayList<>(headers.a());
        for (final String name : headers.b()) {
            // Headers with an empty name are skipped. A name with several values yields one Header
            // per value, so repeated headers are kept.
            if (!TextUtils.isEmpty(name)) {
                for (final String value : headers.b(name)) {
                    result.add(new Header(name, value));
                }
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(final z.a_2 builder,
                                                          final Request<?> request) throws AuthFailureError {
        // Each Volley method constant maps to its own builder call. GET, DELETE and HEAD get no
        // body argument, and OPTIONS and TRACE pass a null body.
        switch (request.getMethod()) {
            case Method.GET:
                builder.a();
                break;
            case Method.DELETE:
                builder.c();
                break;
            case Method.POST:
                builder.a(createRequestBody(request));
                break;
            case Method.PUT:
                builder.c(createRequestBody(request));
                break;
            case Method.HEAD:
                builder.b();
                break;
            case Method.OPTIONS:
                builder.a("OPTIONS", (aa) null);
                break;
            case Method.TRACE:
                builder.a("TRACE", (aa) null);
                break;
            case Method.PATCH:
                builder.d(createRequestBody(request));
                break;
            // For the legacy method the body comes from getPostBody. When it is null, no method
            // call is made on the builder.
            case Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility.
                final byte[] body = request.getPostBody();
                if (body != null) {
                    builder.a(aa.a(v.a(request.getPostBodyContentType()), body));
                }
                break;
            // Any method code outside Volley's constants fails the request with an unchecked
            // exception.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static aa createRequestBody(final Request request)
            throws AuthFailureError {
        final byte[] body = request.getBody();
        // A null body from getBody is passed on as null, not as an empty body.
        return body == null ? null : aa.a(v.a(request.getBodyContentType()), body);
    }
}
