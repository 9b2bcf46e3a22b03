/*
 * Asks /checkusername whether a username can be used, sending it as the only form parameter and
 * parsing the answer into an NLSCheckUsernameResponse. It keeps the FormRequest default that a
 * token is required.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSCheckUsernameResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that checks whether a username is available.
 */
public class CheckUsernameRequest extends FormRequest {

    private String username;

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    public CheckUsernameRequest(String username) {
        this.username = username;
    }

    @Override
    public String getPath() {
        return "/checkusername";
    }

    public NLSCheckUsernameResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSCheckUsernameResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        Map<String, String> params2 = new HashMap<String, String>();
        // There is no emptiness check here, so a null or empty username is still placed in the map
        // under the username key.
        params2.put("username", username);
        return params2;
    }
}
