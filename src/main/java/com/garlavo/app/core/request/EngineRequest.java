/*
 * Fetches the app configuration. The body is passed through TextDecryptor.decryptIfEncrypted and
 * then parsed by AppConfigParser with the localization table into an AppConfig. Parse failures
 * surface as Volley ParseError.
 */
package com.garlavo.app.core.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.cipher.TextDecryptor;
import com.garlavo.common.request.ParsedRequest;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.config.impl.AppConfigParser;
import com.garlavo.engine.application.manager.ConfigManager;

public class EngineRequest extends ParsedRequest {
    /**
     * Passing the RequestFuture twice lets a caller wait synchronously for the AppConfig or its
     * error.
     */
    public EngineRequest(final String url, final RequestFuture<AppConfig> listener) {
        this(url, listener, listener);
    }

    public EngineRequest(final String url, final Response.Listener listener, final Response.ErrorListener errorListener) {
        super(0, url, listener, errorListener);
    }

    @Override
    protected Object parseBody(String body) throws ParseError {
        return parseEngineResponse(body);
    }

    protected AppConfig parseEngineResponse(final String response) throws ParseError {
        try {
            // Decryption comes first so the parser receives the decrypted text whenever the body
            // is encrypted.
            return new AppConfigParser(TextDecryptor.decryptIfEncrypted(response),
                    ConfigManager.LocalizationTable.getInstance()).parse();
        } catch (ConfigExceptions.ParseException e) {
            throw new ParseError(e);
        }
    }
}
