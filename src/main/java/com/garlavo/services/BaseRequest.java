/*
 * Holds what a subclass supplies for one call, namely the path, the parse step for the body and
 * the flags. It also holds two mutable maps of parameters and extra headers, filled through the
 * protected put methods. Both maps are returned live, so changes a caller makes to them reach the
 * request.
 */
package com.garlavo.services;

import com.garlavo.common.parser.CommonParser.ParserConfig;
import com.garlavo.common.parser.exception.ParseException2;

import java.util.HashMap;
import java.util.Map;

/**
 * Description of one service call: its path, parameters, extra headers and how its body is
 * parsed. app.core.request.ServiceRequest turns it into the Volley request that is sent.
 */
public abstract class BaseRequest<T extends ServiceResponse> {

    /**
     * A later putParam with the same key replaces the earlier value; putAllParams does the same
     * for each entry it copies.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> extras = new HashMap<String, String>();

    /**
     * True: POST with the parameters as a form body. False: GET with them in the query.
     */
    public abstract boolean isTokenRequired();

    /**
     * True for the calls on the login service ("nl.service.app"), which get no Bearer header.
     */
    public boolean needsLogin() {
        return false;
    }

    public abstract String getPath();

    public abstract T parse(String content) throws ParseException2;

    public Map<String, String> getParams() {
        return params;
    }

    protected void putParam(String key, String value) {
        params.put(key, value);
    }

    protected void putAllParams(Map<String, String> map) {
        params.putAll(map);
    }

    /**
     * Extra headers of this call; the Bearer header is merged into this map when it is not empty.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Each call returns a fresh config, so settings made for one parse are not shared with
     * another.
     */
    public static ParserConfig createParser() {
        return new ParserConfig();
    }
}
