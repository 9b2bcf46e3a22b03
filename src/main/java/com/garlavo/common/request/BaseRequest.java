/*
 * Base for Volley requests that sets a 15-second timeout with one retry and builds a cache key
 * with timestamp parameters removed. It encodes parameter maps as URL-encoded form bodies and
 * forwards every delivered error to the global ErrorHandler from HttpClient. The NetworkResponse
 * is recorded both when parsing and on error, so getStatusCode reflects whichever happened last.
 * Subclasses turn the response into a value in doParseResponse, and decodeResponse is a helper
 * they can use to get the body text.
 */
package com.garlavo.common.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlavo.common.net.ErrorHandler;
import com.garlavo.common.net.HttpClient;
import com.garlavo.common.net.RetryCountProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The base request: 1. Specify its default timeout 2. Support for generic cache key.
 * 3. Override default error delivery to report the error to the global error handler
 */
public abstract class BaseRequest<T> extends Request<T> implements RetryCountProvider {
    private NetworkResponse networkResponse;
	private int retries = 0;
	/**
	 * Matches "t=" directly after '?' or '&', followed by any run of digits, including none. Every
	 * such match in the URL is removed when the cache key is built.
	 */
	private final Pattern timestampPattern = Pattern.compile("(?<=[?&])t=[0-9]*");

    private final Response.Listener<T> listener;

	public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		// Volley's DefaultRetryPolicy: 15000 ms initial timeout, at most one retry, and a backoff
		// multiplier of 1.0 so the retry keeps the same timeout. OkHttpStack treats 15000 as the
		// value that needs no client override.
		setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
		this.listener = listener;
	}

	/**
	 * 依照时间戳特征做一个排除：URL带参数时，移除其中的时间戳参数作为缓存key
	 */
	@Override
    public String getCacheKey() {
		final String url = getUrl();
		String cacheKey;
		if (!TextUtils.isEmpty(url) && url.contains("?")) {
			cacheKey = this.timestampPattern.matcher(url).replaceAll("");
		} else {
			cacheKey = super.getCacheKey();
		}
		return cacheKey;
	}

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        // Being final, this always records the response before delegating to the subclass, which
        // getStatusCode relies on.
        this.networkResponse = response;
        return doParseResponse(response);
    }

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// The error listener is called first. error.networkResponse may be null, in which case
		// status 0 is reported and getStatusCode also returns 0.
		super.deliverError(error);
		networkResponse = error.networkResponse;
		ErrorHandler errorHandler = HttpClient.getErrorHandler();
		if (errorHandler != null) {
			errorHandler.reportError(getUrl(), error, networkResponse != null ? networkResponse.statusCode : 0);
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
        // A null return leaves the request without a body; OkHttpStack then sends an empty body
        // for POST, PUT and PATCH.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        return null;
	}

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        Map<String, String> params = getPostParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getPostParamsEncoding());
        }
        return null;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order; for example {a="x
     * y", b="1"} in UTF-8 yields "a=x+y&b=1". Entry 0 is read unconditionally, so callers must
     * pass a non-empty map, as getBody and getPostBody do.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            Map.Entry<String, String>[] entrys = new Map.Entry[params.size()];
            entrys = params.entrySet().toArray(entrys);
            encodedParams.append(URLEncoder.encode(entrys[0].getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entrys[0].getValue(), paramsEncoding));
            for (int i = 1; i < entrys.length; i++) {
                encodedParams.append('&');
                encodedParams.append(URLEncoder.encode(entrys[i].getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entrys[i].getValue(), paramsEncoding));
            }

            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * 获取当前请求重试次数
     * @return Retry count .
     */
    @Override
    public int getRetryCount() {
        return retries;
    }

    /**
     * 获取当前请求的Status Code
     * @return HTTP status code
     */
    public int getStatusCode() {
        if (networkResponse != null) {
            return networkResponse.statusCode;
        }
        return 0;
    }

    protected abstract Response<T> doParseResponse(NetworkResponse response);

    public static String decodeResponse(NetworkResponse response) {
        String decoded;
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8 when absent. An
            // unsupported charset falls back to the platform default encoding, and no BOM is
            // removed in that case.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            decoded = new String(response.data, charset);
            decoded = stripBom(decoded, charset);
        } catch (UnsupportedEncodingException e) {
            decoded = new String(response.data);
        }
        return decoded;
    }

    /**
     * Returns the String without a leading Unicode BOM when the encoding is UTF-8; otherwise returns it unchanged.
     *
     * @return A new String without a leading Unicode BOM for UTF-8 content.
     */
    private static String stripBom(final String str, final String enc) {
        String result = str;
        // Compared case-insensitively since the header may give the name as "utf-8". Only one
        // leading U+FEFF is removed.
        if ("UTF-8".equalsIgnoreCase(enc)) {
            final String UTF8_BOM = "\uFEFF";
            boolean hasBom = str.startsWith(UTF8_BOM);

            if (hasBom) {
                result = str.substring(1);
            }
        }
        return result;
    }

}
