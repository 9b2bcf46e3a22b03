/*
 * Holds the player's decoder choice, supported SDK range and soft bandwidth cap, filled from a
 * comma-separated key:value string and printed back in the same style. Parsing is lenient:
 * malformed fragments, unknown keys and unparsable values leave the current field as it is, so a
 * config string can be applied on top of defaults or an earlier config. The private DEFAULT
 * instance keeps the constructor values and is the source for reset. Copy, clone and copyFrom
 * always move all four fields together.
 */
package com.garlavo.media.control;

import android.os.Build;

public class PlayerConfig implements Cloneable {

    /**
     * Built once by the constructor, so reset restores decoder 0, minSdk ICE_CREAM_SANDWICH,
     * maxSdk 999 and softBandwidth -1. It is only read here, so it keeps those values.
     */
    private static final PlayerConfig DEFAULT = new PlayerConfig();

    public int decoder;

    public int minSdk;

    public int maxSdk;

    public int softBandwidth;

    public PlayerConfig() {
        decoder = 0;
        minSdk = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        maxSdk = 999;
        softBandwidth = -1;
    }

    @Override
    public Object clone() {
        // Returns a fresh instance from copy() rather than calling super.clone().
        return copy();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlayerConfig) {
            PlayerConfig that = (PlayerConfig) o;
            return this.decoder == that.decoder
                    && this.minSdk == that.minSdk
                    && this.maxSdk == that.maxSdk
                    && this.softBandwidth == that.softBandwidth;
        }
        return false;
    }

    public PlayerConfig copy() {
        PlayerConfig o = new PlayerConfig();
        o.copyFrom(this);
        return o;
    }

    public void reset() {
        copyFrom(DEFAULT);
    }

    public void copyFrom(PlayerConfig from) {
        this.decoder = from.decoder;
        this.minSdk = from.minSdk;
        this.maxSdk = from.maxSdk;
        this.softBandwidth = from.softBandwidth;
    }

    public void parseConfig(String config) {
        if (config == null
                || (config = config.trim()).length() == 0) return;
        // Example: "decoder: nlhard, maxSDK: 28, bitrateCap: x" sets decoder to 2 and maxSdk to
        // 28. It keeps softBandwidth, because x does not parse as an integer.
        String[] fragments = config.split(",");
        for (String f : fragments) {
            if (f == null
                    || (f = f.trim()).length() == 0) continue;
            // Splits at the first colon only, so a fragment without a colon, or with nothing after
            // it, is skipped.
            int i = f.indexOf(':');
            if (i == -1 || i == f.length() - 1) continue;
            String k = f.substring(0, i).trim();
            if (k.length() == 0) continue;
            String v = f.substring(i + 1).trim();
            if (v.length() == 0) continue;
            // Keys match case-insensitively. sdk and minSDK are aliases for the same field, as are
            // softBandwidth and bitrateCap, and any other key is ignored.
            if ("decoder".equalsIgnoreCase(k)) {
                setDecoder(v);
            } else if ("sdk".equalsIgnoreCase(k)
                    || "minSDK".equalsIgnoreCase(k)) {
                setMinSdk(v);
            } else if ("maxSDK".equalsIgnoreCase(k)) {
                setMaxSdk(v);
            } else if ("softBandwidth".equalsIgnoreCase(k)
                    || "bitrateCap".equalsIgnoreCase(k)) {
                setSoftBandwidth(v);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendTo(buffer);
        return buffer.toString();
    }

    /**
     * Negative minSdk and maxSdk print as 0, and softBandwidth below -1 prints as -1. This clamps
     * only the text; the fields keep their values.
     */
    public void appendTo(StringBuffer buffer) {
        buffer.append("decoder: ").append(decoderName(decoder));
        buffer.append(", minSDK: ").append(nonNegative(minSdk));
        buffer.append(", maxSDK: ").append(nonNegative(maxSdk));
        buffer.append(", softBandwidth: ").append(atLeastMinusOne(softBandwidth));
    }

    public void setDecoder(String decoder) {
        this.decoder = parseDecoder(decoder, this.decoder);
    }

    private static int parseDecoder(String decoder, int fallback) {
        if ("native_hardware".equalsIgnoreCase(decoder)) {
            return 1;
        } else if ("hard".equalsIgnoreCase(decoder)) {
            return 1;
        } else if ("garlavo_hardware".equalsIgnoreCase(decoder)) {
            return 2;
        } else if ("nlhard".equalsIgnoreCase(decoder)) {
            return 2;
        } else if ("garlavo_software".equalsIgnoreCase(decoder)) {
            return 3;
        } else if ("nlsoft".equalsIgnoreCase(decoder)) {
            return 3;
        } else if ("unspecified".equalsIgnoreCase(decoder)) {
            return 0;
        } else if ("auto".equalsIgnoreCase(decoder)) {
            return 0;
        }
        // An unrecognized or null name keeps the caller's current decoder.
        return fallback;
    }

    /**
     * Any value other than 1, 2 or 3 prints as unspecified, the name that parseDecoder maps back
     * to 0.
     */
    private static String decoderName(int decoder) {
        switch (decoder) {
            case 1:
                return "native_hardware";
            case 2:
                return "garlavo_hardware";
            case 3:
                return "garlavo_software";
            default:
                return "unspecified";
        }
    }

    public void setMinSdk(String minSdk) {
        this.minSdk = parseIntOr(minSdk, this.minSdk);
    }

    public void setMaxSdk(String maxSdk) {
        this.maxSdk = parseIntOr(maxSdk, this.maxSdk);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both fall back.
     */
    private static int parseIntOr(String int_, int fallback) {
        try {
            return Integer.parseInt(int_);
        } catch (NumberFormatException ignored) {
        }
        return fallback;
    }

    private static int nonNegative(int value) {
        return Math.max(value, 0);
    }

    public void setSoftBandwidth(String softBandwidth) {
        this.softBandwidth = parseIntOrKeep(softBandwidth, this.softBandwidth);
    }

    private static int parseIntOrKeep(String int_, int fallback) {
        try {
            return Integer.parseInt(int_);
        } catch (NumberFormatException ignored) {
        }
        return fallback;
    }

    private static int atLeastMinusOne(int bandwidth) {
        return Math.max(bandwidth, -1);
    }

}
