/*
 * Turns a reply body into an object of the requested class using the common parser. When the
 * result is a ServiceResponse, the same body is also handed to its readValues after parsing, so
 * one call fills both its fields and its values read by key. Parse failures surface as
 * ParseException2 to the caller.
 */
package com.garlavo.services.util;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.CommonParser.ParserConfig;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.BaseRequest;
import com.garlavo.services.ServiceResponse;

public class ResponseParser {

    public static <T> T parse(String content, Class<T> clazz, ParserConfig parserConfig) throws ParseException2 {
        T result = new CommonParser(parserConfig).parse(content, clazz);
        if (result instanceof ServiceResponse) {
            // The response's getters by key read the top-level values of the same body.
            ((ServiceResponse) result).readValues(content);
        }
        return result;
    }

    /**
     * Shorthand that uses the parser config built by BaseRequest.createParser(), the form the
     * detail responses call.
     */
    public static <T> T parse(String content, Class<T> clazz) throws ParseException2 {
        return parse(content, clazz, BaseRequest.createParser());
    }

}
