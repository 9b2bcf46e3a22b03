/*
 * Requests /events with no extra parameters. GenericRequest parses the reply into
 * NLSLiveEventsResponse through getResponseClass, and no token is required.
 */
package com.garlavo.services.request2;

import com.garlavo.services.response.NLSLiveEventsResponse;

import java.util.Map;

/**
 * Request for the live events.
 */
public class LiveEventsRequest extends GenericRequest<NLSLiveEventsResponse> {

    @Override
    public String getPath() {
        return "/events";
    }

    @Override
    public Map<String, String> getParams2() {
        return null;
    }

    @Override
    public Class<NLSLiveEventsResponse> getResponseClass() {
        return NLSLiveEventsResponse.class;
    }
}
