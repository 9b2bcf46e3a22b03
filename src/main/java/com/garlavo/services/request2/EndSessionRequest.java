/*
 * Ends the session by calling /service/logout as a JSON request and parses the reply into an
 * NLSEndSessionResponse. Because getParams2 returns null, FormRequest adds nothing, and the
 * parameters are only format=json plus whatever the base request holds.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

/**
 * Request that ends the current session.
 */
public class EndSessionRequest extends JsonRequest {

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    @Override
    public String getPath() {
        return "/service/logout";
    }

    public NLSEndSessionResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSEndSessionResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        // There are no parameters for the end session request.
        return null;
    }
}
