/*
 * Base for requests that name the user by an access token, stored through putParam under the key
 * "token" alongside the request's other parameters.
 */
package com.garlavo.services.request;

import com.garlavo.services.BaseRequest;
import com.garlavo.services.ServiceResponse;

/**
 * A call on the personalization service ("nl.service.personalization"), which names the user by
 * the access token sent as the "token" parameter. ServiceRequest sets the token when it builds
 * the URL.
 */
public abstract class TokenRequest<T extends ServiceResponse> extends BaseRequest<T> {

    public void setToken(String token) {
        putParam("token", token);
    }
}
