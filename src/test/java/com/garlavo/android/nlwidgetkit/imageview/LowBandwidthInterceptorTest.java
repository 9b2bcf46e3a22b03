/*
 * Checks LowBandwidthInterceptor against a local BackendServer. Image URLs ending in the
 * _checkLowBandwidth marker are refused with code 666 on mobile data while LowBandwidthMonitor is
 * enabled, and are otherwise fetched with the marker removed. Robolectric's ConnectivityManager
 * shadow supplies the active network type for each test.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlavo.android.nlwidgetkit.drawable.LowBandwidthMonitor;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LowBandwidthInterceptorTest {

    private BackendServer backend;
    private OkHttpClient client;
    private String image;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, read back with getPort to build the image URL.
        backend = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        client = new OkHttpClient.Builder().addInterceptor(new LowBandwidthInterceptor(app)).build();
        image = "http://127.0.0.1:" + backend.getPort() + "/images/p1.png";
        // The monitor is a shared singleton, so each test starts from the enabled state, and
        // tearDown puts it back after a test turns it off.
        LowBandwidthMonitor.getInstance().setEnabled(true);
    }

    @After
    public void tearDown() {
        LowBandwidthMonitor.getInstance().setEnabled(true);
        backend.stop();
    }

    private void onNetwork(int type) {
        // Replaces the shadow's active network with a connected network of the given type, which
        // decides whether the mobile-data refusal applies.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Response get(String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void taggedImageOnMobileDataIsRefusedWith666UntilTheCheckIsOff() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        Response refused = get(image + "_checkLowBandwidth");
        assertEquals(666, refused.code());
        assertEquals("Mobile Data in Low Bandwidth Mode", refused.message());

        assertEquals(200, get(image).code()); // untagged urls always pass

        // With the check off, tagged URLs pass even on mobile data.
        LowBandwidthMonitor.getInstance().setEnabled(false);
        Response fetched = get(image + "_checkLowBandwidth");
        assertEquals(200, fetched.code());
        // The request that reached the network has the marker stripped, so the server sees the
        // plain image path.
        assertEquals(image, fetched.request().url().toString());
    }

    @Test
    public void taggedImageOnWifiIsFetchedWithoutTheMarker() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Response fetched = get(image + "_checkLowBandwidth");
        assertEquals(200, fetched.code());
        // The Content-Type comes from the backend, showing the image was actually fetched.
        assertEquals("image/png", fetched.header("Content-Type"));
        assertEquals(image, fetched.request().url().toString());
    }
}
