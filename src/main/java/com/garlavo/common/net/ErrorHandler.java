package com.garlavo.common.net;

/**
 * Implementations get the caller-assigned tag, which tells them which request failed.
 */
public interface ErrorHandler {

    /**
     * Call-back when an HTTP request failed.
     *
     * @param requestTag request tag assigned by user.
     * @param error      the error of the failed request.
     * @param errorCode  error code
     */
    void reportError(String requestTag, Exception error, int errorCode);
}
