/*
 * Checks how ServiceRequest turns request2 objects into Volley requests. The assertions cover the
 * method, the URL built from the configured service hosts, the form body, and the Authorization
 * header. setUp sets the "app" and "api" hosts with different paths so each URL shows which
 * service it used.
 */
package com.garlavo.app.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.services.request2.AuthenticationRequest;
import com.garlavo.services.request2.CategoryProgramsRequest;
import com.garlavo.services.request2.CheckUsernameRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceRequestTest {

    @Before
    public void setUp() {
        AppComponent.ComponentRegistry.register("lib.manager.configuration", new ConfigManager());
        AppComponent.ComponentRegistry.initAll(RuntimeEnvironment.getApplication());
        // Nothing is sent in these tests; the hosts only feed URL building.
        LocalizationTable.put("nl.service.app", "http://127.0.0.1:18765/app");
        LocalizationTable.put("nl.service.app.api", "http://127.0.0.1:18765/api");
    }

    @After
    public void tearDown() {
        // The auth token is static, so it is cleared after each test to keep it out of the others.
        ServiceRequest.setAuthToken(null);
    }

    @Test
    public void getCarriesItsParamsInTheQueryAndPostInAFormBody() throws Exception {
        CategoryProgramsRequest category = new CategoryProgramsRequest("42");
        category.setPageSize(20);
        ServiceRequest<?> get = new ServiceRequest<>(category, null, null);
        assertEquals(Request.Method.GET, get.getMethod());
        // Category "42" with page size 20 gives /api/category/42?ps=20; a GET has no body.
        assertEquals("http://127.0.0.1:18765/api/category/42?ps=20", get.getUrl());
        assertNull(get.getBody());

        ServiceRequest<?> post = new ServiceRequest<>(new CheckUsernameRequest("a b@x.com"), null, null);
        assertEquals(Request.Method.POST, post.getMethod());
        assertEquals("http://127.0.0.1:18765/api/checkusername", post.getUrl());
        // Form encoding turns the space into "+" and "@" into %40.
        assertEquals("username=a+b%40x.com", new String(post.getBody(), "UTF-8"));
        assertTrue(post.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void bearerHeaderGoesOnlyToCallsOffTheLoginService() throws Exception {
        assertFalse(new ServiceRequest<>(new CategoryProgramsRequest("1"), null, null).getHeaders()
                .containsKey("Authorization"));

        ServiceRequest.setAuthToken("T1");
        // Once a token is set, requests to the api service carry "Bearer T1".
        assertEquals("Bearer T1", new ServiceRequest<>(new CategoryProgramsRequest("1"), null, null).getHeaders()
                .get("Authorization"));
        ServiceRequest<?> login = new ServiceRequest<>(new AuthenticationRequest("u@x.com", "pw"), null, null);
        // The authentication request goes to the app service's /secure/ path and gets no bearer
        // header, even with a token set.
        assertTrue(login.getUrl().startsWith("http://127.0.0.1:18765/app/secure/"));
        assertFalse(login.getHeaders().containsKey("Authorization"));
    }
}
