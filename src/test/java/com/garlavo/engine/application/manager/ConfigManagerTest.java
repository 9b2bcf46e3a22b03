/*
 * Checks ConfigManager and LocalizationTable together. The tests cover the built-in configuration
 * read at init and loading a feed through FeedLoader before applying it with applyLayer and
 * applyConfig. They also cover the order in which endpoints, overrides, fallbacks and built-in
 * values win, per-device nested groups, and the refusal of malformed feeds without losing what was
 * already applied. setUp registers and initializes a fresh manager and records the changed flag of
 * every onConfigChanged call.
 */
package com.garlavo.engine.application.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.config.MenuElement;
import com.garlavo.engine.application.config.MenuExceptions;
import com.garlavo.engine.application.config.impl.AppConfigParser;
import com.garlavo.engine.application.config.impl.MenuParser;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    private ConfigManager manager;
    /**
     * Holds one entry per applyConfig call in these tests; applyLayer adds none.
     */
    private final List<Boolean> changes = new ArrayList<>();

    @Before
    public void setUp() {
        manager = new ConfigManager();
        AppComponent.ComponentRegistry.register("lib.manager.configuration", manager);
        AppComponent.ComponentRegistry.initAll(RuntimeEnvironment.getApplication());
        manager.addListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged(ConfigManager source, AppConfig config, boolean changed) {
                changes.add(changed);
            }
        });
    }

    /** What the backend stand-in serves at url. */
    private static String get(String url) throws IOException {
        // Reads the whole response as UTF-8 and closes the stream in finally, even if reading
        // fails.
        final InputStream in = new URL(url).openStream();
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static AppConfig parse(String json) throws ConfigExceptions.ParseException {
        // Throws ConfigExceptions.ParseException on bad input, which the malformed-feed test
        // relies on.
        return new AppConfigParser(json, LocalizationTable.getInstance()).parse();
    }

    @Test
    public void builtInConfigurationIsReadAtStart() {
        // Built-in values are there right after initAll, before any feed is applied.
        assertEquals("http://127.0.0.1:18765/config", LocalizationTable.getValue("dynamic_configuration_feed"));
        assertEquals("true", LocalizationTable.getParam("anonymousAccessToken"));
    }

    @Test
    public void backendFeedsAreLoadedAndApplied() throws Exception {
        final BackendServer backend = BackendServer.start(0);
        try {
            final String host = "http://127.0.0.1:" + backend.getPort();
            final ConfigManager.FeedLoader loader = new ConfigManager.FeedLoader(host + "/config");
            // The loader is fed the configuration parsed from its own URL; one advance completes
            // it because this feed needs no nested step.
            loader.setConfig(parse(get(loader.getUrl())));
            loader.advance();
            assertTrue(loader.isComplete());
            assertFalse(loader.needsNested());

            // The raw feed the loader points to is applied as a level-2 layer, and the
            // configuration is applied after it.
            manager.applyLayer(2, new ConfigManager.ConfigLayer.Parsed(get(loader.getRawFeed())));
            manager.applyConfig(loader.getConfig(), loader.getNestedGroups());

            assertEquals(host, LocalizationTable.getUrl("nl.service.app.api"));
            assertEquals(host + "/config", LocalizationTable.getValue("dynamic_configuration_feed"));
            // Worked example: the category image template is filled with cid 12, deviceType
            // "_android" and imgSize "_es", giving /images/category/12_android_es.jpg under the
            // host.
            assertEquals(host + "/images/category/12_android_es.jpg",
                    LocalizationTable.getUrl("nl.image.path.category", LocalizationTable.Params.of("cid", "12")
                            .put("deviceType", "_android").put("imgSize", "_es")));
            // The two-argument forms read a named attribute of a key, here the accessToken
            // interval and the first device blacklist entry.
            assertEquals("5400", LocalizationTable.getValue("nl.service.interval", "accessToken"));
            assertEquals("Acme", LocalizationTable.getJsonValue("nl.player.strategy", "deviceBlacklist")
                    .getItems().iterator().next().get("manufacturer").asString());
            assertEquals("OK", LocalizationLookup.getString("nl.ui.ok"));
            // An unknown key is returned as the key text itself.
            assertEquals("nl.ui.unknown", LocalizationLookup.getString("nl.ui.unknown"));
            assertEquals(1, changes.size());
            // One notification, flagged as a change, since the served configuration replaced the
            // built-in one.
            assertTrue(changes.get(0));

            final MenuElement root = new MenuParser(get(LocalizationTable.getValue("nl.feed.menu")),
                    LocalizationTable.getInstance()).parse();
            // The menu tree has five top-level entries. getNext walks from the root to its first
            // child and from a leaf to its next sibling; the last child's next is null.
            assertEquals(5, root.getChildren().size());
            final MenuElement events = root.getChildren().get(0);
            assertEquals("events", events.getName());
            assertEquals("nl.p.menu.events", events.getIcon());
            assertEquals("events", events.getLocalizedName("seoName"));
            assertSame(root, events.getParent());
            assertSame(events, root.getNext());
            assertSame(root.getChildren().get(1), events.getNext());
            assertEquals("true", root.getChildren().get(4).getLocalizedName("isBottomMenu"));
            assertNull(root.getChildren().get(4).getNext());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void remoteFeedIsAppliedOverTheBuiltInConfiguration() throws Exception {
        // The feed has a plain endpoint list, per-device overrides under "device", and defaults
        // under "fallbacks".
        final String feed = "{\"endpoints\": {"
                + "\"nl.feed.menu\": {\"url\": \"http://127.0.0.1:18765/menu2\"},"
                + "\"nl.service.app\": {\"url\": \"http://127.0.0.1:18765/v1\"},"
                + "\"nl.service.app.pcm\": {\"enabled\": false, \"url\": \"http://127.0.0.1:18765/pcm\"}},"
                + "\"overrides\": {\"device\": {\"nl.service.app\": {\"url\": \"http://127.0.0.1:18765/v2?t=${timestamp}\"}}},"
                + "\"fallbacks\": {\"defaults\": {\"nl.service.tos\": {\"url\": \"http://127.0.0.1:18765/tos\"},"
                + "\"nl.service.app.pcm\": {\"url\": \"http://127.0.0.1:18765/pcm\"}}}}";
        manager.applyConfig(parse(feed), null);

        // a remote endpoint wins over the built-in value, an override over the endpoint
        assertEquals("http://127.0.0.1:18765/menu2", LocalizationTable.getValue("nl.feed.menu"));
        // ${timestamp} in the override URL is filled at lookup time, so putting it after
        // applyConfig still gives t=7.
        LocalizationTable.put("timestamp", "7");
        assertEquals("http://127.0.0.1:18765/v2?t=7", LocalizationTable.getUrl("nl.service.app"));
        // a missing key falls back to the fallbacks, then to the built-in configuration
        assertEquals("http://127.0.0.1:18765/tos", LocalizationTable.getValue("nl.service.tos"));
        assertEquals("http://127.0.0.1:18765/config", LocalizationTable.getValue("dynamic_configuration_feed"));
        // a disabled endpoint is not served, though a fallback has it
        assertNull(LocalizationTable.getUrl("nl.service.app.pcm"));
        assertFalse(LocalizationTable.contains("nl.service.app.pcm"));
        // The endpoint is marked disabled, which hides it even though the fallbacks hold a URL for
        // it.
        assertFalse(LocalizationTable.isEnabled("nl.service.app.pcm"));

        // the same feed again is no change
        manager.applyConfig(parse(feed), null);
        // Applying the identical feed a second time notifies again but flags no change.
        assertEquals(2, changes.size());
        assertTrue(changes.get(0));
        assertFalse(changes.get(1));
    }

    @Test
    public void nestedGroupsOfTheDeviceComeBeforeTheConfiguration() throws Exception {
        final ConfigManager.FeedLoader loader = new ConfigManager.FeedLoader("http://127.0.0.1:18765/config");
        // ${deviceId} in the groups URL is filled with "d1" when the nested URL is built.
        loader.setDeviceId("d1");
        loader.setConfig(parse("{\"endpoints\": {"
                + "\"nl.feed.groups\": {\"url\": \"http://127.0.0.1:18765/groups?device=${deviceId}\"},"
                + "\"nl.service.app\": {\"url\": \"http://127.0.0.1:18765/v1\"}}}"));
        loader.advance();
        // This feed names nl.feed.groups, so the first advance stops and asks for the nested
        // groups.
        assertTrue(loader.needsNested());
        assertEquals("http://127.0.0.1:18765/groups?device=d1", loader.getNestedUrl());

        // Nested groups key their overrides by device id, so the "d1" entry applies to this
        // loader.
        loader.setNestedGroups(new AppConfigParser.ResponseParser("{\"overrides\": {\"d1\": {"
                + "\"nl.service.app\": {\"url\": \"http://127.0.0.1:18765/d1\"}}}}", LocalizationTable.getInstance()).parse());
        // The second advance completes the loader once the groups are set; applyConfig then takes
        // both.
        loader.advance();
        assertFalse(loader.needsNested());
        manager.applyConfig(loader.getConfig(), loader.getNestedGroups());

        // The device's nested override wins over the feed's own v1 endpoint.
        assertEquals("http://127.0.0.1:18765/d1", LocalizationTable.getUrl("nl.service.app"));
    }

    @Test
    public void malformedFeedLeavesTheLastGoodConfiguration() throws Exception {
        // A good layer and a good configuration are applied first so the test can show they
        // survive.
        manager.applyLayer(2, new ConfigManager.ConfigLayer.Parsed("{\"localization\": {\"nl.ui.ok\": \"OK\"}}"));
        manager.applyConfig(parse("{\"endpoints\": {\"nl.service.app\": {\"url\": \"http://127.0.0.1:18765\"}}}"), null);

        // A truncated body, HTML, empty text, endpoints as an array, and an endpoint given as a
        // bare string all fail in parse, so none of them reaches applyConfig.
        for (String bad : new String[]{"{\"endpoints\": {", "<html>", "", "{\"endpoints\": []}",
                "{\"endpoints\": {\"nl.service.app\": \"http://x\"}}"}) {
            try {
                parse(bad);
                fail("parsed: " + bad);
            } catch (ConfigExceptions.ParseException expected) {
                // the launch stops before applyConfig
            }
        }
        // Bad layer texts are passed to applyLayer directly; no exception is expected, and the
        // earlier "OK" must survive them, as must the null layer at level 1.
        for (String bad : new String[]{"{\"localization\": {\"nl.ui.ok\": ", "<html>", ""}) {
            manager.applyLayer(2, new ConfigManager.ConfigLayer.Parsed(bad));
        }
        manager.applyLayer(1, null);

        assertEquals("http://127.0.0.1:18765", LocalizationTable.getUrl("nl.service.app"));
        assertEquals("OK", LocalizationLookup.getString("nl.ui.ok"));
    }

    @Test
    public void malformedMenuFeedIsRefused() {
        // A children object, children given as strings, a top-level array, and truncated text each
        // make MenuParser throw MenuExceptions.ParseException.
        for (String bad : new String[]{"{\"children\": {}}", "{\"children\": [\"events\"]}", "[]", "{"}) {
            try {
                new MenuParser(bad, LocalizationTable.getInstance()).parse();
                fail("parsed: " + bad);
            } catch (MenuExceptions.ParseException expected) {
                // the launch ends with a failure
            }
        }
    }
}
