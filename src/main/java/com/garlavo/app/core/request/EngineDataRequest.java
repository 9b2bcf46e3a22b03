/*
 * Volley request whose body MenuParser turns into a MenuElement using the shared localization
 * table. Parser failures come back as Volley ParseError.
 */
package com.garlavo.app.core.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.request.ParsedRequest;
import com.garlavo.engine.application.config.MenuElement;
import com.garlavo.engine.application.config.MenuExceptions;
import com.garlavo.engine.application.config.impl.MenuParser;
import com.garlavo.engine.application.manager.ConfigManager;

public class EngineDataRequest extends ParsedRequest {

    /**
     * A RequestFuture fills both listener roles, so a caller can block on get() for the
     * MenuElement or its error.
     */
    public EngineDataRequest(final String url, final RequestFuture<MenuElement> listener) {
        this(url, listener, listener);
    }

    public EngineDataRequest(final String url, final Response.Listener listener, final Response.ErrorListener errorListener) {
        super(0, url, listener, errorListener);
    }

    @Override
    protected Object parseBody(String body) throws ParseError {
        return parseResult(body);
    }

    protected MenuElement parseResult(final String response) throws ParseError {
        try {
            return new MenuParser(response, ConfigManager.LocalizationTable.getInstance()).parse();
        } catch (MenuExceptions.ParseException e) {
            // Keeps the declared exception type Volley's ParseError while carrying the menu parser
            // exception as its cause.
            throw new ParseError(e);
        }
    }
}
