/*
 * Maps a DRM scheme UUID to the init data that a key request for that scheme needs: a MIME type
 * and a payload. Mapped is a map-backed holder; it is filled with put, and the session manager
 * then reads it with get.
 */
package com.garlavo.media.core.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * DRM initialisation data of a stream, per scheme UUID.
 */
public interface DrmInitData {

    SchemeInitData get(UUID schemeUuid);

    final class Mapped implements DrmInitData {
        private final Map<UUID, SchemeInitData> schemeData = new HashMap<UUID, SchemeInitData>();

        @Override
        public SchemeInitData get(UUID schemeUuid) {
            // This returns null for a scheme that was never put, and the session manager's key
            // request then fails.
            return schemeData.get(schemeUuid);
        }

        public void put(UUID schemeUuid, SchemeInitData data) {
            schemeData.put(schemeUuid, data);
        }
    }

    final class SchemeInitData {
        public final String mimeType;
        public final byte[] data;

        public SchemeInitData(String mimeType, byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
