/*
 * Turns a BaseRequest service description into a Volley request. The URL comes from a localized
 * base plus the service path, and parameters go either in the query string or through getParams,
 * decided by the token flag. An optional bearer header is added. Responses are parsed by the
 * service; on delivery, geo failures become errors broadcast to geo listeners, and an
 * expired-token code triggers a refresh. Unauthorized errors update shared failure counters and
 * ask ApiManager for a new access token.
 */
package com.garlavo.app.core.request;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.helper.RequestTracker;
import com.garlavo.app.core.network.GeoBlackoutError;
import com.garlavo.common.request.ParsedRequest;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.services.BaseRequest;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.request.TokenRequest;
import com.garlavo.services.request2.AccessTokenRequest;
import com.garlavo.services.request2.AuthenticationRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ServiceRequest<T extends ServiceResponse> extends ParsedRequest {
    private final BaseRequest<T> service;
    private final RequestTracker geoHandler;

    /**
     * Shared by all instances; null while no token is set.
     */
    private static Map<String, String> authHeaders;
    /**
     * Shared across instances: the number of unauthorized failures and the elapsed-realtime start
     * of the current window, where 0 means no window is open.
     */
    private static int failureCount = 0;
    private static long firstFailureTime = 0;

    public static void setAuthToken(String token) {
        if (TextUtils.isEmpty(token)) {
            authHeaders = null;
        } else {
            // A token "abc" yields the single immutable header Authorization: Bearer abc.
            authHeaders = Collections.singletonMap("Authorization", "Bearer " + token);
        }
    }

    public ServiceRequest(BaseRequest<T> service, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Flag and URL are computed statically before super runs, so buildUrl also stamps the
        // access token onto a TokenRequest at construction.
        super(getRequestFlag(service), buildUrl(service), listener, errorListener);
        this.service = service;
        // A default tag only; ApiBase.execute and BasePresenter.addRequest replace it with their
        // own requestTag.
        setTag(service.getClass().getName());
        this.geoHandler = RequestTracker.forRequest(service);
    }

    @Override
    protected void deliverResponse(final Object response) {
        deliverResponse2((T) response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> extras = Collections.emptyMap();
        if (service.getExtras() != null && !service.getExtras().isEmpty()) {
            extras = service.getExtras();
        }
        // The bearer header is added only when needsLogin() is false. With no extras the shared
        // auth map itself is returned; otherwise it is merged into the map that getExtras()
        // returned.
        if (!service.needsLogin() && authHeaders != null && !authHeaders.isEmpty()) {
            if (extras.isEmpty())
                extras = authHeaders;
            else
                extras.putAll(authHeaders);
        }
        return extras;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Token-required services send their params here; all others already carry them in the URL
        // from buildUrl.
        return service.isTokenRequired() ? service.getParams() : super.getParams();
    }

    @Override
    protected Object parseBody(final String response) throws ParseError {
        return parseBody2(response);
    }

    protected T parseBody2(final String response) throws ParseError {
        try {
            String s = response != null ? response.trim() : response;
            return service.parse(s);
        } catch (ParseException2 e) {
            e.printStackTrace();
            throw new ParseError(e);
        }
    }

    @Override
    public void deliverError(final VolleyError error) {
        // The error listener is told first; token handling and geo tracking follow and do not
        // change what it received.
        super.deliverError(error);
        handleUnauthorized();
        if (geoHandler != null)
            geoHandler.onError(getUrl(), error);
    }

    private void handleUnauthorized() {
        // Handle unauthorized error.
        if (service.needsLogin() || getStatusCode() == 401) {
            // Failure counters reset once 10 failures span at least 10 seconds, or when a new token arrives.
            if (firstFailureTime == 0)
                firstFailureTime = SystemClock.elapsedRealtime();
            // Example: the first failure at 0 s opens the window. At 12 s with 4 failures the
            // count rises to 5; at 12 s with 10 failures both counters reset.
            if (SystemClock.elapsedRealtime() - firstFailureTime < 10000
                    || failureCount < 10) {
                ++failureCount;
            } else {
                firstFailureTime = 0;
                failureCount = 0;
            }

            // Token and authentication requests are excluded so that their own failures do not
            // start another refresh.
            if (!(service instanceof AuthenticationRequest)
                    && !(service instanceof AccessTokenRequest)) {
                ApiManager.getInstance().refreshAccessToken(new ApiManager.AccessTokenListener() {
                    @Override
                    public void onAccessToken(final String token, final boolean valid) {
                        firstFailureTime = 0;
                        failureCount = 0;
                    }

                    @Override
                    public void onError(final Throwable error) {

                    }
                });
            }
        }
    }

    protected void deliverResponse2(final T response) {
        // A geo failure notifies every registered GeoFailureObserver, then reaches the error
        // listener as a GeoBlackoutError through deliverError; the success listener is not called.
        if (response.isFailedGeo()) {
            GeoNotifier.getInstance().notifyObservers2(response.getGeoInfo());
            deliverError(new GeoBlackoutError(response.getGeoInfo()));
        } else if (service instanceof TokenRequest && TextUtils.equals(response.getCode(), "expired")) {
            // If access token expiry error code return, we need to refresh access token.
            ApiManager.getInstance().refreshAccessToken((ApiManager.AccessTokenListener) null);
        } else {
            // Only this branch calls the success listener; in the expired-token branch neither
            // listener is called.
            super.deliverResponse(response);
            if (geoHandler != null)
                geoHandler.onResponse(response);
        }
    }

    public static int getRequestFlag(final BaseRequest<?> request) {
        // 1 when the service requires a token, otherwise 0; the same test decides whether params
        // go in the URL or through getParams.
        return request.isTokenRequired() ? 1 : 0;
    }

    public static String buildUrl(final BaseRequest<?> req) {
        String url;
        // The base URL comes from the localization table: personalization for a TokenRequest, app
        // for login-requiring services, and app.api otherwise. The service path is then appended.
        if (req instanceof TokenRequest) {
            url = ConfigManager.LocalizationTable.getUrl("nl.service.personalization") + req.getPath();
            // Side effect: a non-empty access token is set on the TokenRequest when its URL is
            // built.
            final String token = ApiManager.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(token))
                ((TokenRequest) req).setToken(token);
        } else if (req.needsLogin()) {
            url = ConfigManager.LocalizationTable.getUrl("nl.service.app") + req.getPath();
        } else {
            url = ConfigManager.LocalizationTable.getUrl("nl.service.app.api") + req.getPath();
        }
        return !req.isTokenRequired() ? appendQuery(url, req.getParams()) : url;
    }

    public static String appendQuery(String url, Map<String, String> params) {
        if (url != null && params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            // Example: "/list" with {a="b c"} gives "/list?a=b+c", and "/list?x=1" with {a="1",
            // b="2"} gives "/list?x=1&a=1&b=2" in map iteration order.
            if (!url.contains("?")) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            boolean isFirst = true;
            for (final Map.Entry<String, String> entry : params.entrySet()) {
                if (!isFirst)
                    builder.append("&");
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(urlEncode(entry.getValue()));
                isFirst = false;
            }
            url = builder.toString();
        }
        return url;
    }

    private static String urlEncode(String en) {
        String de;
        try {
            // Null values become empty strings, so such a key appears as "key=".
            de = en == null ? "" : URLEncoder.encode(en, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            de = URLEncoder.encode(en);
        }
        return de;
    }

    private static class GeoObservable extends Observable {
        public void notifyGeoFailed(final NLSFailedgeoInfo data) {
            // java.util.Observable notifies observers only after setChanged, so this call is what
            // makes them run.
            setChanged();
            notifyObservers(data);
        }
    }

    private static class GeoNotifier {

        private GeoObservable observable;

        private GeoNotifier() {
            observable = new GeoObservable();
        }

        public static GeoNotifier getInstance() {
            return SingletonHolder.INSTANCE;
        }

        public void addObserver(final GeoFailureObserver observer) {
            observable.addObserver(observer);
        }

        public void removeObserver(final GeoFailureObserver observer) {
            observable.deleteObserver(observer);
        }

        public void notifyObservers2(final NLSFailedgeoInfo data) {
            observable.notifyGeoFailed(data);
        }

        private static class SingletonHolder {
            public static final GeoNotifier INSTANCE = new GeoNotifier();
        }
    }

    public static abstract class GeoFailureObserver implements Observer {

        @Override
        public void update(final Observable observable, final Object data) {
            // Null data stays null; any other data is cast to NLSFailedgeoInfo.
            onGeoFailed(data != null ? (NLSFailedgeoInfo) data : null);
        }

        public abstract void onGeoFailed(NLSFailedgeoInfo data);
    }

    /**
     * A registered observer hears of geo failures from any ServiceRequest until removeGeoListener
     * is called with it.
     */
    public static void addGeoListener(final GeoFailureObserver observer) {
        GeoNotifier.getInstance().addObserver(observer);
    }

    public static void removeGeoListener(final GeoFailureObserver observer) {
        GeoNotifier.getInstance().removeObserver(observer);
    }
}
