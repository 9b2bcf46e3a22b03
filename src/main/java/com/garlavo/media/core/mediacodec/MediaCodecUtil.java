/*
 * Picks a decoder by walking the device's codec list in its own order. It skips encoders and
 * blacklisted OMX names and returns the first match together with its adaptive flag.
 */
package com.garlavo.media.core.mediacodec;

import android.media.MediaCodecList;

import com.garlavo.media.core.NeuPlayer;

public class MediaCodecUtil {

    /**
     * The first decoder of the device for mimeType that is not on the OMX blacklist and, when
     * secure is set, supports secure playback; null when there is none.
     */
    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) {
        for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder() || NeuPlayer.isBlacklistedOMX(info.getName())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types are compared without case, so "video/AVC" matches "video/avc".
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                android.media.MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                // A non-secure request accepts any decoder, secure or not. A secure request skips
                // decoders that lack the feature and keeps searching the remaining types and
                // codecs.
                if (secure && !caps.isFeatureSupported(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                    continue;
                }
                return new MediaCodecInfo(info.getName(),
                        caps.isFeatureSupported(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback));
            }
        }
        return null;
    }
}
