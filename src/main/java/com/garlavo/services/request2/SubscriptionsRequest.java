/*
 * Requests the account's subscriptions from a fixed path, marked as needing no token and supplying
 * no parameter map, and parses the reply into NLSSubscriptionsResponse.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

public class SubscriptionsRequest extends FormRequest{
    @Override
    public String getPath() {
        return "/account/subscriptions";
    }

    @Override
    public boolean isTokenRequired() {
        return false;
    }

    @Override
    public Map<String,String> getParams2(){
        // Returns null rather than an empty map, so the request supplies no parameters.
        return null;
    }

    @Override
    public ServiceResponse parse(String content) throws ParseException2 {
        return parseSubscriptionsResponse(content);
    }

    public NLSSubscriptionsResponse parseSubscriptionsResponse(String content) throws ParseException2 {
        return ResponseParser.parse(content,NLSSubscriptionsResponse.class);
    }
}
