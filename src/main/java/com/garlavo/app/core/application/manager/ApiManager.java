/*
 * Holds the session state for the services API: the current access token, the last successful
 * authentication result, and a device link token saved in shared preferences. Login and
 * saved-token requests go through AuthenticationCallback, which updates that state and notifies
 * session listeners before handing the response to the caller's callback. Without a saved link
 * token, refreshAccessToken falls back to an anonymous token when configuration allows it. Each
 * non-empty token received reschedules a periodic refresh. Ending a session fetches an anonymous
 * token before unlinking the device and clearing the login state.
 */
package com.garlavo.app.core.application.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.android.nlwidgetkit.request.RequestManager;
import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.CommonParams;
import com.garlavo.app.core.network.GeoBlackoutError;
import com.garlavo.app.core.network.ResponseCallback;
import com.garlavo.app.core.network.ServerClock;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.common.net.HttpClient;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.services.request2.AccessTokenRequest;
import com.garlavo.services.request2.AuthenticationRequest;
import com.garlavo.services.request2.CheckUsernameRequest;
import com.garlavo.services.request2.EndSessionRequest;
import com.garlavo.services.request2.JsonRequest;
import com.garlavo.services.request2.LinkDeviceRequest;
import com.garlavo.services.request2.RegistrationRequest2;
import com.garlavo.services.request2.ResetPasswordRequest;
import com.garlavo.services.request2.SubscriptionsRequest;
import com.garlavo.services.request2.UnlinkDeviceRequest;
import com.garlavo.services.response.NLSAbsCodeResponse;
import com.garlavo.services.response.NLSAccessTokenResponse;
import com.garlavo.services.response.NLSAuthenticationResponse;
import com.garlavo.services.response.NLSCheckUsernameResponse;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.response.NLSRegistrationResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;
import com.garlavo.cipher.ConfigProvider;
import com.garlavo.cipher.ConfigValues;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * API管理器。用于设置应用级别的Services API参数
 */
public class ApiManager extends AppComponent {

    /**
     * Copy-on-write, so the notification loops can iterate without taking the lock that add and
     * remove use.
     */
    private CopyOnWriteArrayList<SessionListener> sessionListeners = new CopyOnWriteArrayList<SessionListener>();

    /**
     * The last token received; setAccessToken also pushes it to ServiceRequest so that later
     * requests carry it.
     */
    private String accessToken;
    private ServerClock serverClock = new ServerClock();
    /**
     * Non-null exactly while logged in; isAuthenticated and updateTrackingUser both read it.
     */
    private NLSAuthenticationResponse authResponse;
    /**
     * Starts true and is overwritten in onInit from configuration; when false, requestAccessToken
     * refuses to fetch anonymous tokens.
     */
    private boolean anonymousAccess = true;
    private boolean transientSession;

    private Handler handler2 = new Handler();

    public interface SessionListener {
        void onTokenChanged(String accessToken, boolean isTransientUser);

        void onLoginStateChanged(boolean loggedIn);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    public interface AccessTokenListener extends ErrorListener {
        /**
         * @param token 最近的accessToken
         */
        void onAccessToken(String token, boolean isTransientUser);
    }

    public interface CodeErrorListener extends ErrorListener {
        void onMessage(String code, String msg);

        void onCodeResponse(NLSAbsCodeResponse response);
    }

    /**
     * Depends on the manager having been registered under this key, as CoreApplication.setUp does.
     */
    public static ApiManager getInstance() {
        return (ApiManager) ComponentRegistry.get("lib.manager.api");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
        // Reads the anonymousAccessToken parameter, passing true as the fallback value.
        anonymousAccess = ConfigValues.toBoolean(LocalizationTable.getParam("anonymousAccessToken"), true);
    }

    /**
     * 使用用户名密码认证用户身份<br/>
     * 调用该方法时会自动调用{@link #linkDevice}绑定设备。
     *
     * @param callback 认证成功或失败时的回调
     */
    public Request loginWithCredentials(String username, String password, CodeErrorListener callback) {
        // Uses the device id from ConfigProvider as the device type that is sent when linking
        // after login.
        return loginWithDeviceId(username, password, getDeviceId(), callback);
    }

    /**
     * 使用用户名密码认证用户身份<br/>
     * 调用该方法时会自动调用{@link #linkDevice}绑定设备。
     *
     * @param callback 认证成功或失败时的回调
     */
    public Request loginWithDeviceId(String username, String password, String deviceId, CodeErrorListener callback) {
        return authenticate(new AuthenticationRequest(username, password), deviceId, true, callback);
    }

    /**
     * Adapts a CodeErrorListener to the ResponseCallback chain: transport errors go to onError,
     * and unsuccessful responses go to onMessage with the server code and text. A successful,
     * remembered, non-transient login also links the device before onCodeResponse, with a null
     * callback so the outcome is not reported. For example, rememberLogin false or a transient
     * user skips linking.
     */
    public Request authenticate(JsonRequest request, final String deviceId, final boolean rememberLogin, final CodeErrorListener callback) {
        return authenticateWithCallback(request, rememberLogin, new ResponseCallback<NLSAuthenticationResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void onResponse(NLSAuthenticationResponse response) {
                // By this point AuthenticationCallback has already stored the new token and auth
                // result, so both linking and the caller see the logged-in state.
                if (response.isSuccess()) {
                    if (rememberLogin && !response.isTransientUser()) {
                        LinkDeviceRequest linkRequest = new LinkDeviceRequest(getApplication());
                        // An empty device id leaves the LinkDeviceRequest with its own device
                        // type.
                        if (!TextUtils.isEmpty(deviceId))
                            linkRequest.setDeviceType(deviceId);

                        linkDevice(linkRequest, null);
                    }

                    if (callback != null)
                        callback.onCodeResponse(response);
                } else {
                    if (callback != null)
                        callback.onMessage(response.getCode(), response.getResultMsg());
                }
            }
        });
    }

    public Request endSession(CodeErrorListener callback) {
        // Server-side logout; EndSessionCallback does the local clean-up once the response
        // arrives.
        return sendEndSession(new EndSessionCallback(callback));
    }

    /**
     * 异步刷新AccessToken。获取AccessToken可能发生失败，比如网络错误等。
     *
     * @param listener the AccessTokenListener, allow null
     */
    public void refreshAccessToken(final AccessTokenListener listener) {
        // Without a saved link token the user cannot be re-authenticated, so any stale login state
        // is dropped and an anonymous token is requested instead.
        if (TextUtils.isEmpty(getDeviceLinkToken())) {
            if (isAuthenticated())
                updateAuthResponse(null);   // clear auth response to false logged in state
            requestAnonymousAccess(listener);
        } else {
            authenticateWithSavedToken(new ResponseCallback<NLSAuthenticationResponse>() {
                @Override
                public void onErrorResponse(VolleyError response) {
                    if (listener != null) {
                        listener.onError(response);
                    }
                }

                @Override
                public void onResponse(NLSAuthenticationResponse response) {
                    // AuthenticationCallback has already stored the new token, so the field read
                    // here is the fresh one; isTransientUser is always false on this path.
                    if (response.isSuccess()) {
                        if (listener != null) {
                            listener.onAccessToken(accessToken, false);
                        }
                    } else if (response.isFailedGeo()) {
                        // A failed response has already cleared the saved link token in
                        // AuthenticationCallback; these branches only turn it into an error for
                        // the listener, a GeoBlackoutError for geo failures.
                        onErrorResponse(new GeoBlackoutError(response.getGeoInfo()));
                    } else {
                        onErrorResponse(new VolleyError("NLSResponse code is " + response.getCode()));
                    }
                }
            });
        }
    }

    // periodically refresh the access token
    private void scheduleAccessTokenRefresh() {
        // Cancelling by tag first keeps a single recurring refresh, even when several tokens
        // arrive one after another.
        RequestManager.getInstance().cancelByTag("NLSCHEDULER_GROUP_ACCESSTOKEN");
        // The configured seconds are multiplied by 1000 to give milliseconds. The fallback 5400
        // gives 5,400,000 ms, so the first refresh comes 90 minutes later and then every 90
        // minutes.
        final int interval = ConfigValues.toInt(LocalizationTable.getValue("nl.service.interval", "accessToken"), 5400) * 1000;
        com.garlavo.android.nlwidgetkit.request.Request request = new com.garlavo.android.nlwidgetkit.request.Request.RequestBuilder(new Runnable() {
            @Override
            public void run() {
                // With a null listener, the periodic refresh reports neither success nor failure.
                refreshAccessToken(null);
            }
        }).setUseHandler(true).setDelay(interval).setInterval(interval).setTag("NLSCHEDULER_GROUP_ACCESSTOKEN").build();
        RequestManager.getInstance().schedule(request);
    }

    private void requestAnonymousAccess(AccessTokenListener listener) {
        requestAccessToken(new AccessTokenRequest(), listener);
    }

    public void requestAccessToken(AccessTokenRequest request, AccessTokenListener listener) {

        // With anonymous access disabled the request is never sent, and only a non-null listener
        // learns of it, through an UnsupportedOperationException.
        if (anonymousAccess) {
            // One object serves as both the success listener and the error listener of the
            // ServiceRequest.
            AccessTokenCallback callback = new AccessTokenCallback(listener);
            executeRequest(new ServiceRequest(request, callback, callback));
        } else if (null != listener) {
            listener.onError(new UnsupportedOperationException("Unsupported anonymous access token, enable it in builtin_configuration by 'anonymousAccessToken'"));
        }
    }

    /**
     * Authenticate users with login credentials.
     */
    public Request<NLSAuthenticationResponse> authenticateWithCallback(JsonRequest request, boolean remember, ResponseCallback<NLSAuthenticationResponse> callback) {
        // remember decides whether the session counts as transient once authentication succeeds.
        return sendAuthentication(request, new AuthenticationCallback(callback, remember));
    }

    /**
     * 使用已保存的token直接与服务器端交互校验用户的合法性。
     * <p>
     * 请注意该方法不会自动调用{@link #linkDevice}绑定设备。
     * </p>
     *
     * @return 没有保存的token时返回null
     */
    public Request<NLSAuthenticationResponse> authenticateWithSavedToken(ResponseCallback<NLSAuthenticationResponse> callback) {
        String token = getDeviceLinkToken();
        // Saved-token authentication always counts as remembered, through the one-argument
        // AuthenticationCallback constructor.
        return !TextUtils.isEmpty(token) ? sendAuthentication(new AuthenticationRequest(token), new AuthenticationCallback(callback)) : null;
    }

    /**
     * AccessToken
     *
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Also pushed to ServiceRequest's shared auth token, so every later ServiceRequest carries
        // it.
        ServiceRequest.setAuthToken(this.accessToken);
    }

    public boolean isAuthenticated() {
        return authResponse != null;
    }

    /**
     * 上一次认证成功的结果数据，可能已经过期。
     */
    public NLSAuthenticationResponse getAuthResponse() {
        return authResponse;
    }

    /**
     * 服务端时间。若没能获取，就使用客户端时间。
     */
    public Date getServerTime() {
        return serverClock.getServerTime();
    }

    /**
     * 已经绑定过的token。
     *
     * @return DeviceToken
     */
    public String getDeviceLinkToken() {
        // Returns null when no link has been saved or after the saved link was cleared.
        return getApplication()
				.getSharedPreferences("lib.manager.api", Context.MODE_PRIVATE)
                .getString("key.devicelinking.token", null);
    }

    private String getDeviceId() {
        return ConfigProvider.getDeviceId(getApplication());
    }

    /**
     * 绑定当前设备，成功时将返回的token保存到本地。
     */
    public Request<NLSDeviceLinkResponse> linkDevice(LinkDeviceRequest request, ResponseCallback<NLSDeviceLinkResponse> callback) {
        DeviceLinkCallback callback1 = new DeviceLinkCallback(callback);
        // DeviceLinkCallback saves or clears the link token before the caller's callback runs.
        return executeRequest(new ServiceRequest(request, callback1, callback1));
    }

    /**
     * 检查用户名是否重复冲突。
     */
    public Request<NLSCheckUsernameResponse> checkUsername(String username, ResponseCallback<NLSCheckUsernameResponse> callback) {
        // This call and the ones below forward the caller's callback directly and leave session
        // state unchanged.
        return executeRequest(new ServiceRequest(new CheckUsernameRequest(username), callback, callback));
    }

    public Request resetPassword(String username, ResponseCallback<NLSResetPasswordResponse> callback) {
        return executeRequest(new ServiceRequest(new ResetPasswordRequest(username), callback, callback));
    }

    public Request register(RegistrationRequest2 request, ResponseCallback<NLSRegistrationResponse> callback) {
        return executeRequest(new ServiceRequest(request, callback, callback));
    }

    public Request loadSubscriptions(ResponseCallback<NLSSubscriptionsResponse> callback) {
        return executeRequest(new ServiceRequest(new SubscriptionsRequest(), callback, callback));
    }

    public Request executeRequest(ServiceRequest request) {
        // Queues the request on the shared Volley queue and returns it, so callers can cancel it.
        return HttpClient.getRequestQueue().add(request);
    }

    public void addSessionListener(SessionListener listener) {
        if (listener != null) {
            // Locking makes the contains check and the add a single step, so concurrent adds
            // cannot insert the same listener twice.
            synchronized (this) {
                if (!sessionListeners.contains(listener)) {
                    sessionListeners.add(listener);
                }
            }
        }
    }

    public void removeSessionListener(SessionListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (sessionListeners != null) {
                    sessionListeners.remove(listener);
                }
            }
        }
    }

    private Request<NLSAuthenticationResponse> sendAuthentication(JsonRequest request, ResponseCallback<NLSAuthenticationResponse> callback) {
        return executeRequest(new ServiceRequest(request, callback, callback));
    }

    private void updateAuthResponse(NLSAuthenticationResponse authResponse) {
        // The field is assigned before updateTrackingUser runs, because that method reads
        // authResponse for the user fields.
        this.authResponse = authResponse;
        updateTrackingUser(isAuthenticated());
        for (SessionListener listener : sessionListeners) {
            // Every listener is told the new state even when it did not change, for example when
            // clearing a login that was already cleared.
            listener.onLoginStateChanged(isAuthenticated());
        }
    }

    /**
     * immediate is passed to listeners as their isTransientUser flag: true for anonymous tokens
     * and false for authenticated ones.
     */
    protected void onAccessTokenReceived(String newToken, boolean immediate) {
        setAccessToken(newToken);
        // An empty token is still stored, but it neither reschedules the refresh nor notifies
        // listeners.
        if (!TextUtils.isEmpty(newToken)) {
            scheduleAccessTokenRefresh();
            for (SessionListener listener : sessionListeners) {
                listener.onTokenChanged(newToken, immediate);
            }
        }
    }

    private void saveDeviceLinkToken(String newToken) {
        // Putting null removes the key, which is how the token is cleared; commit writes
        // synchronously, so a read that follows sees the change.
        getApplication()
				.getSharedPreferences("lib.manager.api", Context.MODE_PRIVATE)
                .edit()
                .putString("key.devicelinking.token", newToken)
                .commit();
    }

    private Request unlinkDevice(ResponseCallback<NLSDeviceUnlinkResponse> callback) {
        // The token is read and cleared before the request is sent, so the local link is gone even
        // if the unlink call fails. With no token, nothing is sent and null is returned.
        String token = getDeviceLinkToken();
        saveDeviceLinkToken(null);
        return !TextUtils.isEmpty(token) ? executeRequest(new ServiceRequest(new UnlinkDeviceRequest(token), callback, callback)) : null;
    }

    private Request sendEndSession(ResponseCallback<NLSEndSessionResponse> callback) {
        EndSessionRequest request = new EndSessionRequest();
        return executeRequest(new ServiceRequest(request, callback, callback));
    }

    private class AccessTokenCallback implements ResponseCallback<NLSAccessTokenResponse> {

        private AccessTokenListener callback;

        public AccessTokenCallback(AccessTokenListener callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
                callback.onError(volleyError);
            }
        }

        @Override
        public void onResponse(final NLSAccessTokenResponse response) {
            // The manager's state is updated first, so the listener receives the stored token,
            // reported as transient.
            onAccessTokenReceived(response.getAccessToken(), true);
            if (callback != null) {
                callback.onAccessToken(ApiManager.this.accessToken, true);
            }
        }
    }

    private class AuthenticationCallback implements ResponseCallback<NLSAuthenticationResponse> {

        private ResponseCallback<NLSAuthenticationResponse> callback;
        private boolean rememberSession;

        public AuthenticationCallback(ResponseCallback<NLSAuthenticationResponse> callback) {
            this.callback = callback;
            this.rememberSession = true;
        }

        public AuthenticationCallback(ResponseCallback<NLSAuthenticationResponse> callback, boolean rememberSession) {
            this.callback = callback;
            this.rememberSession = rememberSession;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A geo blackout, or 404 in volleyError.networkResponse.statusCode, discards the saved
            // link token, so the next refresh falls back to anonymous access.
            if (volleyError instanceof GeoBlackoutError) {
                saveDeviceLinkToken(null);
            }

            // volleyError.networkResponse can be null, so it is checked first.
            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                saveDeviceLinkToken(null);
            }

            if (callback != null) {
                callback.onErrorResponse(volleyError);
            }
        }

        @Override
        public void onResponse(NLSAuthenticationResponse response) {

            if (response.isSuccess()) {
                // A session that is not remembered is marked transient.
                transientSession = !rememberSession;
                onAccessTokenReceived(response.getAccessToken(), false);
                updateAuthResponse(response);
            } else {
                // Any unsuccessful answer discards the saved link token, so a rejected token is
                // not retried on the next refresh.
                saveDeviceLinkToken(null);
            }

            if (callback != null) {
                callback.onResponse(response);
            }
        }
    }

    private class DeviceLinkCallback implements ResponseCallback<NLSDeviceLinkResponse> {

        private ResponseCallback<NLSDeviceLinkResponse> callback;

        public DeviceLinkCallback(ResponseCallback<NLSDeviceLinkResponse> callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null)
                callback.onErrorResponse(volleyError);
        }

        @Override
        public void onResponse(NLSDeviceLinkResponse response) {
            if (response.isSuccess()) {
                String token = response.getToken();
                // A successful response without a token leaves any earlier saved token in place.
                if (!TextUtils.isEmpty(token)) {
                    saveDeviceLinkToken(token);
                }
            } else {
                // A failed link clears any saved token.
                saveDeviceLinkToken(null);
            }

            if (callback != null)
                callback.onResponse(response);
        }
    }

    private class EndSessionCallback implements ResponseCallback<NLSEndSessionResponse> {

        private CodeErrorListener callback;

        public EndSessionCallback(CodeErrorListener callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
                callback.onError(volleyError);
            }
        }

        @Override
        public void onResponse(final NLSEndSessionResponse response) {
            // Local clean-up follows every end-session response, because the response's success
            // flag is not checked.
            transientSession = false;
            if (anonymousAccess) {
                // The anonymous token is fetched first, and only when it arrives are the device
                // unlinked and the login cleared, so on an error the local login and link stay as
                // they were.
                requestAnonymousAccess(new ApiManager.AccessTokenListener() {
                    @Override
                    public void onAccessToken(String token, boolean isTransientUser) {
                        unlinkDevice(null);
                        updateAuthResponse(null);
                        if (callback != null) {
                            callback.onCodeResponse(response);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
            } else {
                unlinkDevice(null);
                updateAuthResponse(null);
                if (callback != null) {
                    callback.onCodeResponse(response);
                }
            }
        }
    }

    /**
     * Copies the login into the tracker's common parameters; logging out removes the same four
     * keys.
     */
    private void updateTrackingUser(boolean loggedIn) {
        CommonParams params = GarlaVoTracker.getInstance().getDataStore();
        if (loggedIn) {
            params.setUserId(authResponse.getUsername());
            params.setTrackUsername(authResponse.getTrackUsername());
            params.setHasSubscription(authResponse.isHasSubscription());
            params.setVip(authResponse.isVIP());
        } else {
            params.remove("userId");
            params.remove("trackUsername");
            params.remove("hasSubscription");
            params.remove("isVip");
        }
    }
}
