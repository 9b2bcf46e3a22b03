/*
 * Links MediaDrm to the network: the session manager passes in a provisioning or key request and
 * feeds the returned bytes straight back into MediaDrm.
 */
package com.garlavo.media.core.drm;

import android.media.MediaDrm;

import java.util.UUID;

/**
 * Carries DRM requests to the licence and provisioning servers; supplied by the app. Each call
 * returns the server's response or throws.
 */
public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
