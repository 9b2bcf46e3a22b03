package com.garlavo.services.request2;

/**
 * Stop request for the given stream id.
 */
public class StopRequest extends PcmRequest {

    private String streamId;

    public StopRequest(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public String getPath() {
        // The stream id is appended to the path as is.
        return "/stop/" + streamId;
    }
}
