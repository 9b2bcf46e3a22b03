/*
 * Feeds fixed JSON bodies, without any network, to the parse methods of the request classes and
 * checks the response accessors. It covers how code values map to the success, failedGeo and
 * noAccess flags, top-level values, nested geo info, noAccess and blackout from a program detail,
 * a bare array of orders, and a ParseException2 for a body that is not JSON.
 */
package com.garlavo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request2.AuthenticationRequest;
import com.garlavo.services.request2.PayPerViewOrdersRequest;
import com.garlavo.services.request2.ProgramDetailsRequest;
import com.garlavo.services.request2.SubscriptionsRequest;
import com.garlavo.services.response.NLSAuthenticationResponse;
import com.garlavo.services.response.NLSPayPerViewOrdersResponse;
import com.garlavo.services.response.NLSProgramDetailsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceResponseTest {

    @Test
    public void readsCodeAndTopLevelValues() throws ParseException2 {
        // hasSubscription is sent as the string "true" and isVIP as a boolean, and both read as
        // true. The missing keys give false for isTransientUser and null for getLocale.
        NLSAuthenticationResponse ok = new AuthenticationRequest("u", "p").parseResponse(
                "{\"code\":\"loginsuccess\",\"accessToken\":\"T\",\"isVIP\":true,\"hasSubscription\":\"true\"}");
        assertTrue(ok.isSuccess());
        assertFalse(ok.isFailedGeo());
        assertEquals("T", ok.getAccessToken());
        assertTrue(ok.isVIP());
        assertTrue(ok.isHasSubscription());
        assertFalse(ok.isTransientUser());
        assertNull(ok.getLocale());
    }

    @Test
    public void failedGeoCarriesThePlace() throws ParseException2 {
        // The code failedgeo sets isFailedGeo and clears isSuccess. The geoInfo object is read
        // into NLSFailedgeoInfo.
        NLSAuthenticationResponse geo = new AuthenticationRequest("u", "p").parseResponse("{\"code\":\"failedgeo\","
                + "\"geoInfo\":{\"city\":\"Boston\",\"state\":\"MA\",\"country\":\"US\",\"countryName\":\"United States\"}}");
        assertTrue(geo.isFailedGeo());
        assertFalse(geo.isSuccess());
        NLSFailedgeoInfo info = geo.getGeoInfo();
        assertEquals("Boston", info.getCity());
        assertEquals("MA", info.getState());
        assertEquals("US", info.getCountry());
        assertEquals("United States", info.getCountryName());
    }

    @Test
    public void noAccessFromCodeOrFromTheDetail() throws ParseException2 {
        // The result of parse is cast to ServiceResponse. The code noaccess sets isNoAccess, and a
        // body without a code leaves it false.
        assertTrue(((ServiceResponse) new SubscriptionsRequest().parse("{\"code\":\"noaccess\"}")).isNoAccess());
        assertFalse(((ServiceResponse) new SubscriptionsRequest().parse("{\"subs\":[]}")).isNoAccess());

        // A noAccess value of true sets isNoAccess, and the mere presence of a blackout object,
        // even an empty one, sets isBlackout.
        NLSProgramDetailsResponse details = new ProgramDetailsRequest("7").parseProgramDetails(
                "{\"id\":\"7\",\"name\":\"Race\",\"noAccess\":true,\"blackout\":{}}");
        assertEquals("7", ((NLSProgram) details.getDetail()).getId());
        assertTrue(details.isNoAccess());
        assertTrue(details.isBlackout());
        // A detail without those keys leaves both flags false.
        NLSProgramDetailsResponse open = new ProgramDetailsRequest("8").parseProgramDetails("{\"id\":\"8\"}");
        assertFalse(open.isNoAccess());
        assertFalse(open.isBlackout());
    }

    @Test
    public void ordersComeAsABareArray() throws ParseException2 {
        // A JSON array at the top level, rather than an object, becomes the orders list, and
        // active is read as a boolean.
        NLSPayPerViewOrdersResponse orders = new PayPerViewOrdersRequest().parseResponse(
                "[{\"description\":\"Final\",\"active\":true,\"purchaseDate\":\"2024-05-01T10:00:00.000\"}]");
        assertEquals(1, orders.getOrders().size());
        assertEquals("Final", orders.getOrders().get(0).getDescription());
        assertTrue(orders.getOrders().get(0).isActive());
    }

    @Test
    public void bodyThatIsNotJsonIsAParseError() {
        try {
            // An HTML body must throw ParseException2. The empty catch lets the test pass.
            new AuthenticationRequest("u", "p").parseResponse("<html>busy</html>");
            fail();
        } catch (ParseException2 expected) {
        }
    }
}
