/*
 * Runs a server session keyed by a pid. fetch sends a start request, and the returned pid yields a
 * pulse request and a stop request, while two Handler timers keep the session alive. The poll
 * timer sends a pulse shortly before the ttl ends, and a successful pulse reschedules both timers;
 * otherwise the expiry timer calls onRetry and tears everything down. Starting again or
 * prefetching first cancels tagged requests, clears timers and state, and sends a stop request for
 * any previous pid. handleError maps HTTP statuses to the listener's callbacks.
 */
package com.garlavo.app.core.application.manager;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlavo.app.core.network.ResponseCallback;
import com.garlavo.common.net.HttpClient;
import com.garlavo.common.request.BaseRequest;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.cipher.ConfigValues;
import com.garlavo.services.request2.PulseRequest;
import com.garlavo.services.request2.StartRequest;
import com.garlavo.services.request2.StopRequest;
import com.garlavo.services.response.NLSPCMResponse;
import com.garlavo.services.util.ServiceUtils;

import java.util.Map;
import java.util.UUID;

public class PcmManager extends AppComponent {
    private PcmListener listener;

    private PulseRequest pidRequest;
    private StopRequest pcmRequest;

    private String trackingId;

    /**
     * Handler() binds to the Looper of the thread that constructs the component, so both timers
     * fire on that thread.
     */
    private Handler handler = new Handler();

    private long offsetMillis;
    /**
     * Holds the last known ttl in seconds, and reset restores it to 300.
     */
    private int ttlSeconds = 300;

    public static PcmManager getInstance() {
        return (PcmManager) AppComponent.ComponentRegistry.get("lib.manager.pcm");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
        String deviceId = ServiceUtils.getDeviceId(application);
        trackingId = TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString() : deviceId;
        // The configured offset is multiplied by 1000L, so a value of 10 gives 10000 ms.
        // scheduleRefresh uses it to shift both timers.
        offsetMillis = ConfigValues.getInt(ConfigManager.LocalizationTable.getValue("nl.service.interval", "pcmOffset"), 10) * 1000L;
    }

    /**
     * Returns the username, "_" and the tracking id when signed in, for example "user1_" followed
     * by the id, and otherwise just the tracking id. The shared builder is emptied before
     * returning so the next call starts fresh.
     */
    public String buildKey() {
        String username = getUsername();
        if (!TextUtils.isEmpty(username)) {
            keyBuilder.append(username).append("_");
        }
        keyBuilder.append(trackingId);

        String key = keyBuilder.toString();
        keyBuilder.setLength(0);

        return key;
    }

    private String getUsername() {
        return ApiManager.getInstance().isAuthenticated() ? ApiManager.getInstance().getAuthResponse().getTrackUsername() : null;
    }

    /**
     * scheduleRequest returns true when no session was open, so the start request goes out at
     * once. Otherwise the start request is sent from the stop request's callback once the old
     * session ends, whether that stop succeeds or fails.
     */
    public void fetch(final String token, final PcmListener listener) {
        if (scheduleRequest(new ResponseCallback<NLSPCMResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sendRequest(token, listener);
            }

            @Override
            public void onResponse(NLSPCMResponse response) {
                sendRequest(token, listener);
            }
        })) {
            sendRequest(token, listener);
        }
    }

    /**
     * The listener is stored only here, after scheduleRequest's reset has cleared the previous
     * one, so the new session's outcomes reach the new caller.
     */
    private void sendRequest(final String pulseId, final PcmListener callback) {
        this.listener = callback;
        HttpClient.getRequestQueue().add(new PcmRequest(new StartRequest(pulseId), pidListener));
    }

    /**
     * Ends any current session, sending its stop request, without opening a new one; both outcomes
     * are ignored.
     */
    public void prefetch() {
        scheduleRequest(new ResponseCallback<NLSPCMResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(NLSPCMResponse response) {

            }
        });
    }

    private boolean scheduleRequest(ResponseCallback<NLSPCMResponse> callback) {
        // The stop request is read before cancelPending because reset clears the field. Because it
        // is queued afterwards, it is not hit by the cancelAll inside cancelPending.
        StopRequest pcmRequest = this.pcmRequest;
        cancelPending();

        if (pcmRequest == null) {
            return true;
        } else {
            HttpClient.getRequestQueue().add(new PcmRequest(pcmRequest, callback));
            return false;
        }
    }

    private void cancelPending() {
        // Cancels every queued request tagged with the component key, which each inner PcmRequest
        // sets in its constructor.
        HttpClient.getRequestQueue().cancelAll("lib.manager.pcm");
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(pollRunnable);
        reset();
    }

    private void reset() {
        listener = null;
        pidRequest = null;
        pcmRequest = null;
        ttlSeconds = 300;
    }

    private void refreshSession() {
        // The expiry timer is cleared while the pulse is in flight. A successful pulse reschedules
        // both timers through ttlListener; handleError does it for a failure that keeps the session.
        handler.removeCallbacks(refreshRunnable);
        // With no stored pulse request nothing is sent. The poll has already fired and refresh was
        // just removed, so no timer remains.
        if (pidRequest != null) {
            HttpClient.getRequestQueue().add(new PcmRequest(pidRequest, ttlListener));
        }
    }

    private void onPidResponse(NLSPCMResponse response) {
        // The same pid feeds both the pulse that keeps the session and the stop that ends it
        // before the next fetch or prefetch.
        pidRequest = new PulseRequest(response.getPid());
        pcmRequest = new StopRequest(response.getPid());
        scheduleRefresh(response.getTtl());
    }

    private void scheduleRefresh(int ttlSeconds) {
        // A ttl of zero or less leaves the stored value unchanged, and that value drives both
        // timers.
        if (ttlSeconds > 0) this.ttlSeconds = ttlSeconds;
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(refreshRunnable);
        // For example, a ttl of 300 with a 10000 ms offset posts the pulse at 290000 ms and expiry
        // at 310000 ms, so a pulse answered within 20 s cancels the expiry. A delay below zero is
        // treated as zero.
        handler.postDelayed(pollRunnable, this.ttlSeconds * 1000L - offsetMillis);
        handler.postDelayed(refreshRunnable, this.ttlSeconds * 1000L + offsetMillis);
    }

    private void onExpired() {
        // The listener is notified before cancelPending because reset nulls it.
        if (listener != null) listener.onRetry();
        cancelPending();
    }

    private void handleError(VolleyError error) {
        PcmListener listener = this.listener;
        // Errors that arrive with no listener, such as after reset, are dropped without touching
        // the timers.
        if (listener != null && error != null) {
            NetworkResponse response = error.networkResponse;
            // With no HTTP response, such as a timeout or a ParseError from doParseResponse, the
            // error is reported and the timers restart with the last known ttl, as for any other
            // status below.
            if (response == null) {
                listener.onError(error);
                scheduleRefresh(ttlSeconds);
            } else {
                switch (response.statusCode) {
                    // 401 and 404 end the session without a retry, and 409 ends it through
                    // onExpired so the listener gets onRetry. Any other status keeps the session
                    // alive.
                    case 401:
                        listener.onUnauthorized();
                        cancelPending();
                        break;
                    case 404:
                        listener.onNotFound();
                        cancelPending();
                        break;
                    case 409:
                        onExpired();
                        break;
                    default:
                        listener.onError(error);
                        scheduleRefresh(ttlSeconds);
                        break;

                }
            }
        }
    }

    /**
     * Returns 0 when the wrapped request has no parameters and 1 otherwise; the value becomes the
     * first BaseRequest constructor argument.
     */
    private static int isCacheable(com.garlavo.services.request2.PcmRequest request) {
        return (request.getParams() == null || request.getParams().isEmpty()) ? 0 : 1;
    }

    private class PcmRequest extends BaseRequest<NLSPCMResponse> {
        private final com.garlavo.services.request2.PcmRequest request;

        PcmRequest(com.garlavo.services.request2.PcmRequest request, ResponseCallback<NLSPCMResponse> callback) {
            // The URL is the configured pcm base plus the wrapped request's path, and one callback
            // serves as both the success and the error listener.
            super(isCacheable(request), ConfigManager.LocalizationTable.getUrl("nl.service.app.pcm") + request.getPath(), callback, callback);
            this.request = request;
            setTag((Object) "lib.manager.pcm");
        }

        @Override
        protected Map<String, String> getParams() {
            return request.getParams();
        }

        @Override
        protected Response<NLSPCMResponse> doParseResponse(NetworkResponse response) {
            String json = decodeResponse(response);
            try {
                // Wrapping ParseException2 in Response.error makes Volley deliver it to the error
                // listener instead of the exception escaping the parse.
                return Response.success(request.parseResponse(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (ParseException2 e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            onExpired();
        }
    };

    private final Runnable pollRunnable = new Runnable() {
        @Override public void run() {
            refreshSession();
        }
    };

    private final StringBuilder keyBuilder = new StringBuilder();

    /**
     * Handles the start request: success stores the pid and starts the timers, and failure goes
     * through handleError.
     */
    private final ResponseCallback<NLSPCMResponse> pidListener = new ResponseCallback<NLSPCMResponse>() {
        @Override public void onErrorResponse(VolleyError error) {
            handleError(error);
        }

        @Override
        public void onResponse(NLSPCMResponse response) {
            onPidResponse(response);
        }
    };

    /**
     * Handles pulse requests: success restarts both timers with the returned ttl.
     */
    private final ResponseCallback<NLSPCMResponse> ttlListener = new ResponseCallback<NLSPCMResponse>() {
        @Override public void onErrorResponse(VolleyError error) {
            handleError(error);
        }

        @Override public void onResponse(NLSPCMResponse response) {
            scheduleRefresh(response.getTtl());
        }
    };

    /**
     * Gives empty defaults for three callbacks and leaves onRetry abstract, so every subclass must
     * handle expiry and status 409.
     */
    public static abstract class PcmListenerAdapter implements PcmListener {

        @Override
        public void onUnauthorized() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNotFound() {

        }
    }

    public interface PcmListener {
        void onUnauthorized();

        void onError(Throwable error);

        void onNotFound();

        void onRetry();
    }
}
