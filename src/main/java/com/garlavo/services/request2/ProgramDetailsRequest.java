/*
 * Fetches one video's details from a path built from its id, with no request parameters and no
 * token needed. The parse step hands the raw response to the generic ResponseParser and then lets
 * the resulting response object read its detail section from the same text.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

/**
 * path: /video/<id>
 */

public class ProgramDetailsRequest extends FormRequest{
    private String videoId;

    public ProgramDetailsRequest(String videoId){
        this.videoId=videoId;
    }

    @Override
    public boolean isTokenRequired() {
        // This request is marked as not needing a token.
        return false;
    }

    @Override
    public Map<String, String> getParams2() {
        // Returns null rather than an empty map, so the request supplies no parameters.
        return null;
    }

    @Override
    public String getPath() {
        return "/video/"+videoId;
    }

    @Override
    public ServiceResponse parse(String content) throws ParseException2 {
        return parseProgramDetails(content);
    }


    /**
     * The same content is parsed twice, first into the response type and then by parseDetail. If
     * ResponseParser.parse returned null, the second call would throw a NullPointerException
     * rather than a ParseException2.
     */
    public NLSProgramDetailsResponse parseProgramDetails(String content) throws ParseException2 {
        NLSProgramDetailsResponse nlsProgramDetailsResponse = ResponseParser.parse(content, NLSProgramDetailsResponse.class);
        nlsProgramDetailsResponse.parseDetail(content);
        return nlsProgramDetailsResponse;
    }
}
