package com.garlavo.app.core.request;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.request.ParsedRequest;
import com.garlavo.engine.application.manager.ConfigManager;

/**
 * Wraps the raw body in ConfigLayer.Parsed, which never throws ParseError.
 */
public class ResultRequest extends ParsedRequest {

    /**
     * A RequestFuture serves as both listeners, so a caller can block for the ConfigLayer.
     */
    public ResultRequest(final String url, final RequestFuture<ConfigManager.ConfigLayer> listener) {
        this(url, listener, listener);
    }

    public ResultRequest(final String url, final Response.Listener listener, final Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Object parseBody(String body) {
        return parseResult(body);
    }

    protected ConfigManager.ConfigLayer parseResult(final String response) {
        return new ConfigManager.ConfigLayer.Parsed(response);
    }
}
