/*
 * Immutable pair returned by MediaCodecUtil: the name used to create the decoder, and whether it
 * supports adaptive playback.
 */
package com.garlavo.media.core.mediacodec;

/**
 * A decoder chosen for a MIME type: its codec name and whether it can change resolution without
 * being reconfigured.
 */
public class MediaCodecInfo {
    public final String name;
    public final boolean adaptive;

    public MediaCodecInfo(String name, boolean adaptive) {
        this.name = name;
        this.adaptive = adaptive;
    }
}
