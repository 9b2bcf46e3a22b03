/*
 * Calls /start with the token as its only parameter. singletonMap keeps the key even when the
 * token is null, and the returned map cannot be modified.
 */
package com.garlavo.services.request2;

import java.util.Collections;
import java.util.Map;

/**
 * Start request, sent with the given token.
 */
public class StartRequest extends PcmRequest {

    private String token;

    public StartRequest(String token) {
        this.token = token;
    }

    @Override
    public Map<String, String> getParams2() {
        return Collections.singletonMap("token", token);
    }

    @Override
    public String getPath() {
        return "/start";
    }
}
