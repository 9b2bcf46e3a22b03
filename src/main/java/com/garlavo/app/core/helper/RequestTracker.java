/*
 * Maps a service request to an analytics event family and reports its outcome through the
 * GarlaVoTracker singleton. forRequest picks the event type and an optional error code from the
 * request's class. The caller then feeds that same tracker either onResponse with the service
 * reply or onError with the failed URL and Volley error. Coded replies become TYPE_SUCCESS or
 * TYPE_ERROR events and network failures become TYPE_ERROR events. Publish point failures are the
 * exception: they are sent as a VIDEO error that carries the full request URL.
 */
package com.garlavo.app.core.helper;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.app.core.network.GeoBlackoutError;
import com.garlavo.services.BaseRequest;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.request2.AuthenticationRequest;
import com.garlavo.services.request2.GetProductsRequest;
import com.garlavo.services.request2.LinkDeviceRequest;
import com.garlavo.services.request2.PackagesRequest;
import com.garlavo.services.request2.PublishPointRequest;
import com.garlavo.services.request2.PurchaseRequest;
import com.garlavo.services.request2.RegistrationRequest2;
import com.garlavo.services.response.NLSAbsCodeResponse;
import com.garlavo.services.response.NLSAuthenticationResponse;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Request tracker, construct and send requests tracking event.
 */
public class RequestTracker {

    /**
     * Prefix for event names; for example "LOGIN" yields "LOGIN_SUCCESS" or "LOGIN_ERROR".
     */
    private String type;
    /**
     * Sent as errorCode on each event when it is not empty, and null for types that have none. The
     * value "ERROR_PUBLISH_POINT" also switches onError to the VIDEO event shape.
     */
    private String errorCode;
    private BaseRequest request;

    /**
     * Returns a tracker for the given request, or null if the request type is not tracked.
     */
    public static RequestTracker forRequest(BaseRequest request) {
        // The checks run in order and the first match wins. Request classes not listed here give
        // null, so callers must check the result before using it.
        if (request instanceof RegistrationRequest2) {
            return new RequestTracker("REGISTER", request);
        } else if (request instanceof PurchaseRequest) {
            return new RequestTracker("PURCHASE", request);
        } else if (request instanceof LinkDeviceRequest) {
            return new RequestTracker("DEVCIELINK", request);
        } else if (request instanceof AuthenticationRequest) {
            return new RequestTracker("LOGIN", request);
        } else if (request instanceof GetProductsRequest || request instanceof PackagesRequest) {
            // Products and packages requests share the FEED type and the same error code.
            return new RequestTracker("FEED", request, "ERROR_PACKAGES");
        } else if (request instanceof PublishPointRequest) {
            return new RequestTracker("FEED", request, "ERROR_PUBLISH_POINT");
        }
        return null;
    }

    private RequestTracker(String type, BaseRequest request) {
        this(type, request, null);
    }

    private RequestTracker(String type, BaseRequest request, String errorCode) {
        this.type = type;
        this.request = request;
        this.errorCode = errorCode;
    }

    /**
     * Only replies that carry a result code are tracked; any other ServiceResponse is ignored.
     */
    public void onResponse(ServiceResponse response) {
        if (response instanceof NLSAbsCodeResponse) {
            onCodeResponse((NLSAbsCodeResponse) response);
        }
    }

    public void onError(String requestUrl, VolleyError error) {
        // A null error produces no event.
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            EventParams eventParams;
            if (TextUtils.equals(errorCode, "ERROR_PUBLISH_POINT")) {
                eventParams = new EventParams("VIDEO", null, "ERROR");
                // requestUrl is replaced by the URL with its query string appended. The result is
                // null when the original URL is empty.
                requestUrl = appendParams(requestUrl);
                eventParams.putString("errorUrl", requestUrl);
                if (response != null) {
                    eventParams.putString("errorMsg", "HTTP status code " + response.statusCode);
                    eventParams.putInt("httpCode", response.statusCode);
                } else {
                    // With no HTTP response, a geo blackout is reported as "failedgeo" and any
                    // other error by its toString.
                    eventParams.putString("errorMsg", error instanceof GeoBlackoutError ? "failedgeo" : error.toString());
                }
            } else {
                eventParams = new EventParams(eventName("ERROR"), "START");
                eventParams.putString("requestUrl", requestUrl);

                if (response != null) {
                    // The response body is decoded as UTF-8 text, or an empty string when there is
                    // none.
                    eventParams.putString("responseContent", bodyText(response.data));
                    eventParams.putString("errorMessage", "HTTP status code " + response.statusCode);
                    eventParams.putInt("httpCode", response.statusCode);
                } else {
                    eventParams.putString("errorMessage", error instanceof GeoBlackoutError ? "failedgeo" : error.toString());
                }
            }
            if (!TextUtils.isEmpty(errorCode)) {
                eventParams.putString("errorCode", errorCode);
            }
            // No reply exists on this path, so only a registration request can add a user id here.
            addUserFields(null, eventParams);
            GarlaVoTracker.getInstance().dispatchPlaybackEvent(eventParams);
        }
    }

    // Appends the publish point request's parameters to the url as a query string.
    private String appendParams(String requestUrl) {
        String errorUrl = null;
        // The result stays null unless the URL is non-empty and the tracked request is a
        // PublishPointRequest.
        if (!TextUtils.isEmpty(requestUrl) && this.request instanceof PublishPointRequest) {
            PublishPointRequest ppRequest = (PublishPointRequest) this.request;
            Map<String, String> params = ppRequest.getParams2();
            StringBuffer buffer = new StringBuffer(requestUrl);
            if (params != null && !params.isEmpty()) {
                buffer.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buffer.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
                // Each pair is written with a trailing "&", so the last character is dropped. For
                // example, base with params a=1 and b=2 builds "base?a=1&b=2&" and returns
                // "base?a=1&b=2".
                errorUrl = buffer.toString().substring(0, buffer.toString().length() - 1);
            } else {
                // With no params the URL is returned unchanged and without a "?".
                errorUrl = buffer.toString();
            }
        }
        return errorUrl;
    }

    private String bodyText(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? "" : new String(bytes, Charset.forName("UTF-8"));
    }

    private void onCodeResponse(NLSAbsCodeResponse cr) {
        // The event name follows cr.isSuccess(). The reply code is sent as errorMessage on both
        // success and failure.
        EventParams eventParams = new EventParams(eventName(cr.isSuccess() ? "SUCCESS" : "ERROR"), "START");
        if (!TextUtils.isEmpty(errorCode)) {
            eventParams.putString("errorCode", errorCode);
        }
        eventParams.putString("errorMessage", cr.getCode());
        addUserFields(cr, eventParams);
        GarlaVoTracker.getInstance().dispatchPlaybackEvent(eventParams);
    }

    private String eventName(String suffix) {
        return type + "_" + suffix;
    }

    /**
     * A registration request takes precedence: its email, or its username when the email is empty,
     * becomes userId, and any reply is ignored. Otherwise an NLSAuthenticationResponse adds
     * userId, trackUsername and the two flags as "true" or "false" strings.
     */
    private void addUserFields(ServiceResponse response, EventParams params) {
        if (request instanceof RegistrationRequest2) {
            RegistrationRequest2 rr = (RegistrationRequest2) request;
            params.putString("userId", !TextUtils.isEmpty(rr.getEmail()) ? rr.getEmail() : rr.getUsername());
        } else if (response instanceof NLSAuthenticationResponse) {
            NLSAuthenticationResponse ar = (NLSAuthenticationResponse) response;
            params.putString("userId", ar.getUsername());
            params.putString("trackUsername", ar.getTrackUsername());
            params.putString("hasSubscription", String.valueOf(ar.isHasSubscription()));
            params.putString("isVip", String.valueOf(ar.isVIP()));
        }
    }
}
