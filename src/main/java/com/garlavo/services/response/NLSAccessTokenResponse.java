/*
 * Holds the access token from a reply; the annotation names "data" as an alternate key for the
 * token.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.annotation.JsonField;
import com.garlavo.services.ServiceResponse;

public class NLSAccessTokenResponse extends ServiceResponse {

    @JsonField(alternates = "data")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

}
