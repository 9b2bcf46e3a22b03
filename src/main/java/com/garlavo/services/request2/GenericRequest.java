/*
 * Lets a subclass name its response type once: parse hands the raw text and getResponseClass to
 * ResponseParser, so the result needs no cast. No token is required.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.util.ResponseParser;

public abstract class GenericRequest<T extends ServiceResponse> extends FormRequest<T> {

    @Override
    public boolean isTokenRequired() {
        return false;
    }

    @Override
    public T parse(String response) throws ParseException2 {
        return ResponseParser.parse(response, getResponseClass());
    }

    public abstract Class<T> getResponseClass();
}
