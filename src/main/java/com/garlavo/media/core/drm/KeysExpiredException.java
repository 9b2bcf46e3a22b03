package com.garlavo.media.core.drm;

/**
 * The licence keys of the session have expired.
 */
public class KeysExpiredException extends Exception {
}
