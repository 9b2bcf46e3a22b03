/*
 * Asks the service for an access token at /secure/accesstoken as a JSON request and parses the
 * reply into an NLSAccessTokenResponse. It sends no request-specific parameters, so only what
 * JsonRequest and the base request add goes out. Login and a token are both required.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSAccessTokenResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

/**
 * Request for an access token.
 */
public class AccessTokenRequest extends JsonRequest {

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    @Override
    public boolean needsLogin() {
        return true;
    }

    @Override
    public Map<String, String> getParams2() {
        // There are no parameters for the token request.
        return null;
    }

    @Override
    public String getPath() {
        return "/secure/accesstoken";
    }

    public NLSAccessTokenResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSAccessTokenResponse.class);
    }
}
