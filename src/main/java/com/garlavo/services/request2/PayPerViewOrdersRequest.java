package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSPayPerViewOrdersResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Collections;
import java.util.Map;

/**
 * Request for the pay-per-view orders of the account.
 *
 * @see FormRequest
 */
public class PayPerViewOrdersRequest extends FormRequest {

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    @Override
    public Map<String, String> getParams2() {
        // Empty map, so only the base parameters are sent.
        return Collections.emptyMap();
    }

    @Override
    public boolean isTokenRequired() {
        return false;
    }

    @Override
    public String getPath() {
        return "/account/videos";
    }

    public NLSPayPerViewOrdersResponse parseResponse(String response) throws ParseException2 {
        // The response is wrapped before parsing, so the parser sees an object rather than a bare
        // array.
        return ResponseParser.parse(wrapOrders(response), NLSPayPerViewOrdersResponse.class);
    }

    // The response is a bare array; wrap it in an object under "orders".
    private String wrapOrders(String response) {
        // For example, a response of [{...},{...}] becomes {orders:[{...},{...}]}.
        return "{orders:" + response + "}";
    }
}
