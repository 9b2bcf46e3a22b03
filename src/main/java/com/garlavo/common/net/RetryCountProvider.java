package com.garlavo.common.net;

/**
 * A request may implement this interface to choose its retry mode when it fails. When a
 * request does not implement it, the default retry config is used.
 *
 * @see RetryingHttpStack
 */
public interface RetryCountProvider {

    /**
     * 0 means the default. 1 or 2 enable the cache fallback; other values disable it.
     */
    int getRetryCount();
}
