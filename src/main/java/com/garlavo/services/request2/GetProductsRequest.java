/*
 * Fetches products from /packages, the same path PackagesRequest uses, but parses the reply into
 * an NLSGetProductsResponse. It overrides the FormRequest default so that no token is required.
 */
package com.garlavo.services.request2;

import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSGetProductsResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the available products.
 */
public class GetProductsRequest extends FormRequest {

    private String programId;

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

    public NLSGetProductsResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSGetProductsResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        Map<String, String> params2 = new HashMap<String, String>();
        // programId is sent only when non-empty. Otherwise the map stays empty rather than null,
        // so FormRequest still passes it to putAllParams.
        if (!TextUtils.isEmpty(programId)) {
            params2.put("programId", programId);
        }
        return params2;
    }
}
