/*
 * Logs in at /secure/authenticate with either a stored token or a username and password, and
 * parses the reply into an NLSAuthenticationResponse. Each constructor fills only one of the two
 * credential forms, and getParams2 decides which one to send when the parameters are built.
 */
package com.garlavo.services.request2;

import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSAuthenticationResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Authentication request, either by username and password or by token.
 */
public class AuthenticationRequest extends JsonRequest {

    private String username;

    private String password;

    private String token;

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    public AuthenticationRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public AuthenticationRequest(String token) {
        this.token = token;
    }

    @Override
    public Map<String, String> getParams2() {
        Map<String, String> params2 = new HashMap<String, String>();
        // A non-empty token wins, and username and password are then left out even if set. For
        // example, token "t" gives {token=t, accesstoken=true}.
        if (!TextUtils.isEmpty(token)) {
            params2.put("token", token);
        } else {
            if (!TextUtils.isEmpty(username)) {
                params2.put("username", username);
            }
            if (!TextUtils.isEmpty(password)) {
                params2.put("password", password);
            }
        }
        // This key is added on every path, even when no credential is present, so the map is never
        // empty.
        params2.put("accesstoken", "true");
        return params2;
    }

    @Override
    public String getPath() {
        return "/secure/authenticate";
    }

    public NLSAuthenticationResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSAuthenticationResponse.class);
    }
}
