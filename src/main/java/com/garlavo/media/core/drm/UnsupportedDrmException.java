/*
 * Wraps whatever creating MediaDrm threw and keeps it as the cause for the caller.
 */
package com.garlavo.media.core.drm;

/**
 * The device has no usable DRM scheme for the requested UUID.
 */
public class UnsupportedDrmException extends Exception {
    public UnsupportedDrmException(Throwable cause) {
        super(cause);
    }
}
