package com.garlavo.media.core;

/**
 * AVCHEVCUtil describes NAL defines.
 *
 */
public class AVCHEVCUtil {

    /**
     * This code finds the next nal unit in buffer. It looks for the 0x000001 or 0x00000001 pattern in the buffer.
     * Returns the index of the start code (or of its leading zero) when allowLeadingZeroes is set,
     * otherwise the index right after the start code. -1 if none found.
     *
     * @param buffer             Buffer to search for nal units in.
     * @param start              Start index of this search.
     * @param end                End index of this search (exclusive).
     * @param allowLeadingZeroes Will also match 0x00000001, not just 0x000001
     * @return the index in buffer[] of the nal unit, if found, else -1.
     */
    public static int findH264NAL(final byte[] buffer, final int start, final int end, final boolean allowLeadingZeroes) {
        // Stops at end - 3 so that i + 2 stays below end.
        for (int i = start; i <= end - 3; i++) {
            if (buffer[i] == 0x00 && buffer[i + 1] == 0x00 && buffer[i + 2] == 0x01) {
                if (allowLeadingZeroes) {
                    // A zero before the 3-byte code is taken as a 4-byte start code, and its first
                    // byte is returned.
                    return i > 0 && buffer[i - 1] == 0x00 ? i - 1 : i;
                }
                return i + 3;
            }
        }

        return -1;
    }

    /**
     * find specific h264 nal which NAL_Type = _NAL_Type.
     * The search stops with -1 at the first slice nal (type 1..5) that does not match.
     */
    public static int findH264NALType(final byte[] buffer, final int start, final int end, final int NAL_Type) {
        int idx = start;
        int type;
        do {
            idx = findH264NAL(buffer, idx, end, false);
            // Without leading zeroes a hit is at least start + 3, so only -1 means not found.
            if (idx <= 0) {
                return -1;
            }

            // The NAL type is the low 5 bits of the header byte.
            type = buffer[idx] & 0x1f;
            if (type == NAL_Type) {
                return idx;
            }
        } while (type < 1 || type > 5);

        return -1;
    }

    /**
     * find specific HEVC nal which NAL_Tyep = _NAL_Type
     */
    public static int findHEVCNALType(final byte[] buffer, final int start, final int end, final int NAL_Type) {
        int idx = start;
        do {
            idx = findH264NAL(buffer, idx, end, false);
            if (idx <= 0) {
                return -1;
            }
        } while (((buffer[idx] >> 1) & 0x3F) != NAL_Type);
        return idx;
    }
}
