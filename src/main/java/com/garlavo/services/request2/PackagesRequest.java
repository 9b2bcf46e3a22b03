/*
 * Fetches the package list from /packages with no request-specific parameters and parses the reply
 * into an NLSPackagesResponse. getParams2 returns null, which FormRequest skips, and
 * isTokenRequired is overridden so that no token is required.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSPackagesResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

/**
 * Request for the available packages.
 */
public class PackagesRequest extends FormRequest {

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    @Override
    public boolean isTokenRequired() {
        return false;
    }

    @Override
    public String getPath() {
        return "/packages";
    }

    public NLSPackagesResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSPackagesResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        return null;
    }
}
