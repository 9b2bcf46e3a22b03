package com.garlavo.services.request2;

/**
 * Request for the pulse with the given id.
 */
public class PulseRequest extends PcmRequest {

    private String pulseId;

    public PulseRequest(String pulseId) {
        this.pulseId = pulseId;
    }

    @Override
    public String getPath() {
        // The id is appended to the path as is.
        return "/pulse/" + pulseId;
    }
}
