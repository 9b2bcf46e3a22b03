/*
 * Parses a response body with AppConfigParser.ResponseParser into an AppConfig.NestedGroupMap,
 * without the decryption step EngineRequest applies. The parser's ParseException comes back as
 * Volley ParseError.
 */
package com.garlavo.app.core.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.request.ParsedRequest;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.config.impl.AppConfigParser;
import com.garlavo.engine.application.manager.ConfigManager;

public class EngineResponseRequest extends ParsedRequest {

    /**
     * The future serves both listener roles, so callers can block for the group map.
     */
    public EngineResponseRequest(final String url, final RequestFuture<AppConfig.NestedGroupMap> listener) {
        this(url, listener, listener);
    }

    public EngineResponseRequest(final String url, final Response.Listener listener, final Response.ErrorListener errorListener) {
        // Uses the ParsedRequest constructor without the leading 0 argument that EngineDataRequest
        // and EngineRequest pass.
        super(url, listener, errorListener);
    }

    @Override
    protected Object parseBody(String body) throws ParseError {
        return parseResult(body);
    }

    protected AppConfig.NestedGroupMap parseResult(final String response) throws ParseError {
        try {
            return new AppConfigParser.ResponseParser(response, ConfigManager.LocalizationTable.getInstance()).parse();
        } catch (ConfigExceptions.ResponseException.ParseException e) {
            // The original parser exception stays attached as the ParseError's cause.
            throw new ParseError(e);
        }
    }
}
