package com.garlavo.media.core;

import java.nio.ByteBuffer;

/**
 * AAC related util func
 *
 */
public class AACUtil {

    /**
     * extract AAC Adts Header to fill CSD0 info<p>
     * AAC-Adts-Header is 7 bytes.
     *
     * @param buffer input adts header data
     * @param length buffer length
     * @return CSD0 info
     */
    public static ByteBuffer extractCSD0(final byte[] buffer, final int length) {
        ByteBuffer csd0 = null;
        if (buffer != null && length >= 7) {
            // Masking with 0xc0 before shifting drops sign extension from the signed byte.
            final int profile = (0x0c0 & buffer[2]) >> 6;
            final int sampleRateIndex = (0x03c & buffer[2]) >> 2;
            final int channelConfig = (1 & buffer[2]) << 2 | (0x0c0 & buffer[3]) >> 6;
            csd0 = ByteBuffer.allocate(2);
            // Example: byte 2 = 0x50 and byte 3 = 0x80 give profile 1, rate index 4, channels 2,
            // so CSD0 is 0x12 0x10.
            csd0.put(0, (byte) ((profile << 4) | sampleRateIndex >> 1));
            csd0.put(1, (byte) (((sampleRateIndex & 1) << 7) | channelConfig << 3));
        }
        return csd0;
    }
}
