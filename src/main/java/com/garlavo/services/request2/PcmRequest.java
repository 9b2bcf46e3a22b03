/*
 * Shared base for requests whose replies all parse into NLSPCMResponse; subclasses only supply the
 * path. The default parameters are an empty immutable map rather than null, so FormRequest still
 * calls putAllParams with it.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSPCMResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Collections;
import java.util.Map;

/**
 * Base for requests whose response is parsed as a PCM response.
 */
public abstract class PcmRequest extends FormRequest {

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    @Override
    public Map<String, String> getParams2() {
        return Collections.emptyMap();
    }

    public NLSPCMResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSPCMResponse.class);
    }
}
