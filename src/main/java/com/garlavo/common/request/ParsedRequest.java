/*
 * Adds a string-parsing step to BaseRequest: doParseResponse decodes the body text with
 * decodeResponse and hands it to the subclass's parseBody. The parsed result is paired with cache
 * metadata from the response headers.
 */
package com.garlavo.common.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * <pre>
 * <p>A request whose response body is decoded to a String and then parsed by {@link #parseBody(String)}.</p>
 * </pre>
 */
public abstract class ParsedRequest<T> extends BaseRequest<T> {

    public ParsedRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public ParsedRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Only ParseError is turned into an error response here; the cache entry comes from
     * HttpHeaderParser.parseCacheHeaders.
     */
    @Override
    protected Response<T> doParseResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String raw = decodeResponse(response);
            result = Response.success(parseBody(raw), HttpHeaderParser.parseCacheHeaders(response));
        } catch (ParseError e) {
            result = Response.error(e);
        }
        return result;
    }

    protected abstract T parseBody(String raw) throws ParseError;
}
