/*
 * Builds ServiceRequest wrappers for category programs, live events and program details, and
 * queues them through ApiBase.execute so they carry this instance's tag. cancelRequests then drops
 * every request this instance queued.
 */
package com.garlavo.app.core.api;

import com.garlavo.app.core.network.ResponseCallback;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.services.request2.CategoryProgramsRequest;
import com.garlavo.services.request2.LiveEventsRequest;
import com.garlavo.services.request2.ProgramDetailsRequest;
import com.garlavo.services.response.NLSCategoryProgramsResponse;
import com.garlavo.services.response.NLSLiveEventsResponse;
import com.garlavo.services.response.NLSProgramDetailsResponse;

public class ProgramApi extends ApiBase {
    public void fetchCategoryPrograms(CategoryProgramsRequest req, final ResponseCallback<NLSCategoryProgramsResponse> callback) {
        // The same callback fills both the success and the error listener slots, so it receives
        // either the parsed response or the VolleyError.
        ServiceRequest<NLSCategoryProgramsResponse> request = new ServiceRequest<>(req, callback, callback);
        execute(request);
    }

    public void fetchLiveEvents(final ResponseCallback<NLSLiveEventsResponse> callback) {
        ServiceRequest<NLSLiveEventsResponse> request = new ServiceRequest<>(new LiveEventsRequest(), callback, callback);
        execute(request);
    }

    public void fetchProgramDetails(String videoId, final ResponseCallback<NLSProgramDetailsResponse> callback) {
        ProgramDetailsRequest req = new ProgramDetailsRequest(videoId);
        ServiceRequest<NLSProgramDetailsResponse> request = new ServiceRequest<>(req, callback, callback);
        execute(request);
    }

    public void cancelRequests() {
        cancel();
    }
}
