/*
 * Holds the four string values returned for a publish point (path, DRM token, bumper and PCM
 * token) and exposes each through a read-only getter; nothing in this class assigns them.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;

import java.io.Serializable;

public class NLSPublishPointResponse extends ServiceResponse implements
        Serializable {

    private static final long serialVersionUID = -4531571433406023523L;

    private String path;

    private String drmToken;

    private String bumper;

    private String pcmToken;

    public String getPath() {
        return path;
    }

    public String getDRMToken() {
        return drmToken;
    }

    public String getBumper() {
        return bumper;
    }

    public String getPcmToken() {
        return pcmToken;
    }
}
