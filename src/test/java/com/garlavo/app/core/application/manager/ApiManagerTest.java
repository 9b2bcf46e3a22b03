/*
 * Drives ApiManager sign-in against a local BackendServer. setUp registers and initializes the
 * configuration and API managers, then points both service keys at the backend. Each test calls
 * login, which polls the main looper until one of the listener callbacks records an outcome. An
 * accepted password leaves an auth response, an access token and, somewhat later, a device link
 * token. A refused password leaves no session and no link.
 */
package com.garlavo.app.core.application.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.cipher.ConfigProvider;
import com.garlavo.common.net.HttpClient;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSAbsCodeResponse;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiManagerTest {

    private BackendServer backend;
    private ApiManager api;
    /**
     * Outcome holds whatever the first callback reports: a message code, a response code, or
     * "error " plus the throwable. JUnit makes a new instance for each test, so it starts out null
     * every time.
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; getPort() supplies it for the hosts below.
        backend = BackendServer.start(0);
        api = new ApiManager();
        AppComponent.ComponentRegistry.register("lib.manager.configuration", new ConfigManager());
        AppComponent.ComponentRegistry.register("lib.manager.api", api);
        // initAll works on what has been registered, so both managers are registered before this
        // call.
        AppComponent.ComponentRegistry.initAll(RuntimeEnvironment.getApplication());
        // as CoreApplication does
        ServiceResponse.setMsgGenerator(new ServiceResponse.MessageGenerator() {
            @Override
            public String generate(String key) {
                return LocalizationTable.LocalizationLookup.getString(key);
            }
        });
        GarlaVoTracker.initialize(RuntimeEnvironment.getApplication(), null);
        // The HTTP client is set up with the app config from ConfigProvider before any request is
        // made.
        HttpClient.init(RuntimeEnvironment.getApplication(), ConfigProvider.getConfig(RuntimeEnvironment.getApplication()), false);
        String host = "http://127.0.0.1:" + backend.getPort();
        // Both service keys point at the local backend, so the sign-in and the calls that follow
        // it go there.
        LocalizationTable.put("nl.service.app", host);
        LocalizationTable.put("nl.service.app.api", host);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Starts the sign-in with the given password and blocks until outcome is set or 10 seconds
     * pass. Each round idles the main looper, where the callbacks are delivered, and sleeps 10 ms.
     */
    private void login(String password) throws InterruptedException {
        api.loginWithCredentials("fan@speedway.example", password, new ApiManager.CodeErrorListener() {
            @Override
            public void onMessage(String code, String msg) {
                outcome = code;
            }

            @Override
            public void onCodeResponse(NLSAbsCodeResponse response) {
                outcome = response.getCode();
            }

            @Override
            public void onError(Throwable error) {
                outcome = "error " + error;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; outcome == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signInStoresTheSessionAndLinksTheDevice() throws Exception {
        login("racing1");
        // "loginsuccess" is the code that comes back through onCodeResponse or onMessage for an
        // accepted password.
        assertEquals("loginsuccess", outcome);
        assertTrue(api.isAuthenticated());
        assertEquals("fan@speedway.example", api.getAuthResponse().getUsername());
        assertNotNull(api.getAccessToken());
        // The device link token shows up after the login outcome, so it needs its own wait of up
        // to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; api.getDeviceLinkToken() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(api.getDeviceLinkToken());
    }

    @Test
    public void refusedPasswordLeavesTheUserSignedOut() throws Exception {
        login("wrong");
        // A refused password reports "loginfailed", and no device link is made.
        assertEquals("loginfailed", outcome);
        assertFalse(api.isAuthenticated());
        assertNull(api.getDeviceLinkToken());
    }
}
