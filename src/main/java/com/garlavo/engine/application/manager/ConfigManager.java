/*
 * Merges several sources of configuration values into one look-up and tells listeners when they
 * change. onInit loads the built-in asset into layer 0. FeedLoader gathers the remote
 * configuration and nested groups that applyConfig takes, and applyLayer swaps in the feed tables.
 * Every static look-up reaches the single LocalizationTable of the component registered under this
 * name. applyConfig compares a snapshot string with the previous one to decide whether listeners
 * get changed=true.
 */
package com.garlavo.engine.application.manager;

import android.app.Application;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.json.JsonFormatter;
import com.garlavo.engine.application.json.JsonParser;
import com.garlavo.engine.application.json.JsonPrimitive;
import com.garlavo.engine.application.json.JsonValue;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The configuration of the app (component "lib.manager.configuration").
 * <p/>
 * Values come in layers: layer 0 is the localization table of the built-in configuration, shipped
 * as the plain JSON asset {@code builtin_configuration} and read in onInit; layers 1 and 2 are the
 * tables of the cached and the fresh copy of the remote feed (applyLayer); layer 3 holds values
 * put at run time. The remote {@link AppConfig} and its nested groups (applyConfig) hold the
 * endpoints. A look-up reads layers 3, 2 and 1, then the endpoints, then layer 0;
 * {@link LocalizationTable} is the look-up API.
 */
public class ConfigManager extends AppComponent {

    private static final Logger LOG = LoggerFactory.getLogger("ConfigManager");

    /**
     * The one table that every static look-up reaches through getInstance; onInit, applyLayer and
     * applyConfig write into it.
     */
    private final LocalizationTable table = new LocalizationTable();
    /**
     * These are copy-on-write sets: a listener added while a notification is running is not seen
     * by that round, and adding an equal listener twice keeps one entry.
     */
    private final Set<ConfigListener> configListeners = new CopyOnWriteArraySet<>();
    private final Set<LocaleListener> localeListeners = new CopyOnWriteArraySet<>();
    /**
     * The snapshot string of the last applyConfig call. It is null before the first call, so the
     * first call always reports changed.
     */
    private String appliedState;
    /**
     * The language last reported to locale listeners. It is taken at init, so only a later change
     * notifies them.
     */
    private String language;

    public static ConfigManager getInstance() {
        // Casts whatever the registry holds under this name; all the static look-ups below depend
        // on it.
        return (ConfigManager) ComponentRegistry.get("lib.manager.configuration");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
        String text = null;
        try {
            InputStream in = application.getAssets().open("builtin_configuration");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop. Decoding as UTF-8 happens
                // only after the whole asset is in, so a character split across two reads is not
                // broken.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LOG.error("No built-in configuration: " + e);
        }
        // Layer 0 is replaced by the parsed map even when reading failed and text is still null.
        table.layers[0] = new ConfigLayer.Parsed(text).getValues();
        language = getLanguage();
    }

    public void addListener(ConfigListener listener) {
        configListeners.add(listener);
    }

    public void addListener(LocaleListener listener) {
        localeListeners.add(listener);
    }

    /**
     * The language the configuration asks for (value "language"), or null.
     */
    public String getLanguage() {
        // This goes through the full look-up, so a run-time value or a feed layer overrides the
        // built-in language.
        return LocalizationTable.getValue("language");
    }

    /**
     * Sets layer 1 (cached feed) or 2 (fresh feed). A null or empty layer (a feed that did not
     * parse) keeps the last one applied there.
     */
    public void applyLayer(int index, ConfigLayer layer) {
        // The layer's own map is stored in the slot as it is, so later changes to that map show up
        // in look-ups.
        if (layer != null && layer.getValues() != null && !layer.getValues().isEmpty()) {
            table.layers[index] = layer.getValues();
        }
    }

    /**
     * Sets the remote configuration with its nested groups (a null config keeps the last one),
     * then tells the config listeners, with changed=true when the endpoints or the feed layers
     * differ from the last call (always on the first call), and the locale listeners when the
     * language changed.
     */
    public void applyConfig(AppConfig config, AppConfig.NestedGroupMap nestedGroups) {
        if (config != null) {
            // The config and the nested groups are replaced together, so a config passed with null
            // groups clears the nested groups.
            table.config = config;
            table.nested = nestedGroups;
        }
        final AppConfig current = table.config;
        // The snapshot joins the string forms of these parts. With no config at all it is empty,
        // so the feed layers then play no part. Example: the first call sees appliedState null, so
        // changed is true even for an empty state; a second identical call gives false.
        final String state = current == null ? "" : String.valueOf(current.getEndpoints()) + current.getGroups()
                + current.getOverrides() + current.getFallbacks() + table.nested + table.layers[1] + table.layers[2];
        final boolean changed = !state.equals(appliedState);
        appliedState = state;
        // Config listeners are told on every call, changed or not, and always before any locale
        // listener.
        for (ConfigListener listener : configListeners) {
            listener.onConfigChanged(this, current, changed);
        }

        final String newLanguage = getLanguage();
        // A null language never notifies and leaves the recorded language as it was. From here,
        // locale listeners are always called with silent and reset false.
        if (newLanguage != null && !newLanguage.equals(language)) {
            language = newLanguage;
            for (LocaleListener listener : localeListeners) {
                listener.onLocaleChanged(this, newLanguage, false, false);
            }
        }
    }

    public interface ConfigListener {
        void onConfigChanged(ConfigManager manager, AppConfig config, boolean changed);
    }

    public interface LocaleListener {
        void onLocaleChanged(ConfigManager manager, String language, boolean silent, boolean reset);
    }

    /**
     * A layer of values: key to value (a text, a number, or an object of settings).
     */
    public interface ConfigLayer {

        Map<String, JsonValue> getValues();

        /**
         * The "localization" table of a configuration feed (JSON object); text without one gives
         * an empty layer.
         */
        class Parsed implements ConfigLayer {
            /**
             * Keeps the keys in the order the feed gives them.
             */
            private final Map<String, JsonValue> values = new LinkedHashMap<>();

            public Parsed(String json) {
                try {
                    // Only JsonParseException is caught. The entries are copied into this layer's
                    // own map.
                    for (Map.Entry<String, JsonValue> entry
                            : JsonParser.create(null).parse(json).get("localization").getEntries()) {
                        values.put(entry.getKey(), entry.getValue());
                    }
                } catch (JsonParser.JsonParseException e) {
                    LOG.warn("Config layer is not JSON: " + e.getMessage());
                }
            }

            @Override
            public Map<String, JsonValue> getValues() {
                return values;
            }
        }
    }

    /**
     * Walks the remote configuration feed: the configuration at the given URL, then its nested
     * groups (endpoint "nl.feed.groups") when it names them; the feed's localization table is then
     * read as a layer from the same URL (getRawFeed). "${deviceId}" and "${deviceSerial}" in these
     * URLs take the device's.
     */
    public static class FeedLoader {
        private final String url;
        /**
         * Template values that the loader's URLs take first, ahead of any table value with the
         * same name.
         */
        private final LocalizationTable.Params device = new LocalizationTable.Params();
        private AppConfig config;
        private AppConfig.NestedGroupMap nestedGroups;
        /**
         * Set only by advance, so setConfig alone does not make the loader complete.
         */
        private boolean complete;

        public FeedLoader(String url) {
            this.url = url;
        }

        public void setDeviceId(String deviceId) {
            device.put("deviceId", deviceId);
        }

        public void setDeviceSerial(String deviceSerial) {
            device.put("deviceSerial", deviceSerial);
        }

        public String getUrl() {
            // Substitutes through the registered table. Names not in device are looked up as
            // configuration values, and names with no value stay as "${name}".
            return LocalizationTable.getInstance().substitute(url, device);
        }

        public void setConfig(AppConfig config) {
            this.config = config;
        }

        public void setNestedGroups(AppConfig.NestedGroupMap nestedGroups) {
            this.nestedGroups = nestedGroups;
        }

        /**
         * Complete once a configuration is in; the nested groups are optional.
         */
        public void advance() {
            // Recomputed on each call, so clearing the config and advancing again makes the loader
            // incomplete.
            complete = config != null;
        }

        public boolean isComplete() {
            return complete;
        }

        public boolean needsNested() {
            // True while the configuration is in but its nested groups are not, and only if that
            // configuration has an enabled nl.feed.groups endpoint. Once setNestedGroups has been
            // given a non-null map, it stays false.
            return complete && nestedGroups == null && getNestedUrl() != null;
        }

        public String getNestedUrl() {
            // Before the nested groups arrive, only the configuration's own groups are searched.
            // The URL is formatted with the device values, and the result is null when the
            // endpoint is missing or disabled, or when its url holds no value.
            final AppConfig.EndpointSpec spec = LocalizationTable.findEntry(config, nestedGroups, "nl.feed.groups");
            return spec != null && spec.isEnabled()
                    ? spec.getUrl().format(LocalizationTable.getInstance().new Template(device), null) : null;
        }

        public String getRawFeed() {
            return getUrl();
        }

        public AppConfig getConfig() {
            return config;
        }

        public AppConfig.NestedGroupMap getNestedGroups() {
            return nestedGroups;
        }
    }

    /**
     * The look-ups. Texts and values may hold "${name}", which is replaced by the value of name
     * (or left as it is when there is none).
     * <p/>
     * An endpoint is looked up in the overrides, then the endpoints, then the groups, then the
     * fallbacks (nested groups before the configuration's own); the first one found is served: its
     * url as the value when it is enabled, none when it is disabled.
     */
    public static final class LocalizationTable implements JsonFormatter {

        /**
         * Layer 3 is the map that put writes into after start-up, hence the concurrent map. The
         * other slots are swapped whole by onInit and applyLayer.
         */
        @SuppressWarnings("unchecked")
        final Map<String, JsonValue>[] layers = new Map[]{
                new HashMap<String, JsonValue>(), new HashMap<String, JsonValue>(),
                new HashMap<String, JsonValue>(), new ConcurrentHashMap<String, JsonValue>()};
        /**
         * volatile, so a thread reading after applyConfig sees the new reference. config and
         * nested are still written as two separate steps.
         */
        volatile AppConfig config;
        volatile AppConfig.NestedGroupMap nested;

        public static LocalizationTable getInstance() {
            return ConfigManager.getInstance().table;
        }

        /**
         * The value of key: a text, a setting or an enabled endpoint's url; null when none.
         */
        public static String getValue(String key) {
            // A disabled endpoint yields null here even when layer 0 has the key, because find
            // stops at the endpoint.
            final JsonValue value = getInstance().find(key, false);
            return value == null ? null : value.format(getInstance(), null);
        }

        /**
         * The setting key of node (an endpoint's params or an object of values); null when none.
         */
        public static String getValue(String node, String key) {
            // The node is looked up as settings, so a disabled endpoint's params are still
            // returned.
            return getJsonValue(node, key).format(getInstance(), null);
        }

        /**
         * The settings of node, UNDEFINED when none.
         */
        public static JsonValue getJsonValue(String node) {
            // With settings=true, an endpoint gives its params whether it is enabled or not, while
            // a layer value under node is returned as it is.
            return JsonValue.JsonValueHelper.orUndefined(getInstance().find(node, true));
        }

        public static JsonValue getJsonValue(String node, String key) {
            return getJsonValue(node).get(key);
        }

        /**
         * A value of the built-in configuration only.
         */
        public static String getParam(String key) {
            // Only the look-up is limited to layer 0. Any "${name}" inside the value is still
            // resolved through all layers.
            final JsonValue value = getInstance().layers[0].get(key);
            return value == null ? null : value.format(getInstance(), null);
        }

        public static String getUrl(String key) {
            return getUrl(key, null);
        }

        /**
         * The value of key with "${name}" taken from params first.
         */
        public static String getUrl(String key, Params params) {
            final JsonValue value = getInstance().find(key, false);
            // The Template looks in params first, then in the full look-up.
            return value == null ? null : value.format(getInstance().new Template(params), null);
        }

        public static boolean isEnabled(String node) {
            final LocalizationTable table = getInstance();
            // Reads the endpoints only, so a layer value under node does not make it enabled.
            final AppConfig.EndpointSpec spec = findEntry(table.config, table.nested, node);
            return spec != null && spec.isEnabled();
        }

        /**
         * Whether key has a value that is served.
         */
        public static boolean contains(String key) {
            final JsonValue value = getInstance().find(key, false);
            // A disabled endpoint gives null here, so contains is false for it.
            return value != null && !value.isUndefined();
        }

        /**
         * Sets a run-time value, e.g. one that URLs take as "${name}".
         */
        public static void put(String key, String value) {
            // Layer 3 is read first, so this value overrides the feeds, the endpoints and the
            // built-in value for the same key.
            getInstance().layers[3].put(key, new JsonPrimitive(value));
        }

        /**
         * Formats a value with "${name}" replaced.
         */
        @Override
        public String format(JsonValue node, String defValue) {
            // No params are given, so every "${name}" resolves through the look-up. defValue is
            // returned when the node holds null or JSON null.
            return new Template(null).format(node, defValue);
        }

        private JsonValue find(String key, boolean settings) {
            JsonValue value;
            // The loop stops at 1, because layer 0 is consulted only after the endpoints.
            for (int i = 3; i > 0; i--) {
                if ((value = layers[i].get(key)) != null) {
                    return value;
                }
            }
            final AppConfig.EndpointSpec spec = findEntry(config, nested, key);
            if (spec != null) {
                // Once an endpoint matches, the search ends: a disabled one gives null instead of
                // falling through to layer 0.
                return settings ? spec.getParams() : (spec.isEnabled() ? spec.getUrl() : null);
            }
            return layers[0].get(key);
        }

        static AppConfig.EndpointSpec findEntry(AppConfig config, AppConfig.NestedGroupMap nested, String key) {
            // Without a configuration nothing is found, even when nested groups are set.
            if (config == null) {
                return null;
            }
            AppConfig.EndpointSpec spec = findInGroups(nested == null ? null : nested.get("overrides"), key);
            if (spec == null) {
                spec = findInGroups(config.getOverrides(), key);
            }
            if (spec == null && config.getEndpoints() != null) {
                spec = config.getEndpoints().get(key);
            }
            if (spec == null) {
                spec = findInGroups(nested == null ? null : nested.get("groups"), key);
            }
            if (spec == null) {
                spec = findInGroups(config.getGroups(), key);
            }
            if (spec == null) {
                spec = findInGroups(nested == null ? null : nested.get("fallbacks"), key);
            }
            if (spec == null) {
                spec = findInGroups(config.getFallbacks(), key);
            }
            return spec;
        }

        private static AppConfig.EndpointSpec findInGroups(
                AppConfig.KeyedMap<AppConfig.KeyedMap<AppConfig.EndpointSpec>> groups, String key) {
            if (groups != null) {
                // The groups are scanned in the map's iteration order, and the first group that
                // holds the key wins.
                for (AppConfig.KeyedMap<AppConfig.EndpointSpec> group : groups.values()) {
                    if (group.containsKey(key)) {
                        return group.get(key);
                    }
                }
            }
            return null;
        }

        String substitute(String text, Params params) {
            // Text without "${" is returned as the same object, with no copy made.
            if (text == null || !text.contains("${")) {
                return text;
            }
            final StringBuilder out = new StringBuilder();
            int from = 0;
            for (int start; (start = text.indexOf("${", from)) >= 0; ) {
                // An opening with no closing brace ends the scan, and the rest of the text,
                // including that "${", is appended as it is.
                final int end = text.indexOf('}', start + 2);
                if (end < 0) {
                    break;
                }
                final String name = text.substring(start + 2, end);
                String value;
                // A param that is present but null substitutes as empty text, not as the
                // placeholder.
                if (params != null && params.values.containsKey(name)) {
                    value = params.values.get(name);
                    value = value == null ? "" : value;
                } else {
                    // Substitution is one level deep: the raw value is inserted without being
                    // scanned again, so a "${...}" inside it stays as it is.
                    final JsonValue found = find(name, false);
                    final Object raw = found == null ? null : found.getValue();
                    // A missing or JSON null value keeps the placeholder as written. Example:
                    // "a/${id}/b" with params id=7 gives "a/7/b", and with no value for id it
                    // stays "a/${id}/b".
                    value = raw == null || raw == JSONObject.NULL ? text.substring(start, end + 1) : raw.toString();
                }
                out.append(text, from, start).append(value);
                // from moves past the brace, so the next search starts after this placeholder.
                from = end + 1;
            }
            return out.append(text.substring(from)).toString();
        }

        /**
         * An inner class that substitutes through the table that created it, which is why callers
         * write getInstance().new Template(...).
         */
        final class Template implements JsonFormatter {
            private final Params params;

            Template(Params params) {
                this.params = params;
            }

            @Override
            public String format(JsonValue node, String defValue) {
                final Object value = node.getValue();
                // null or JSON null gives defValue. Any other value is turned into text and then
                // substituted.
                return value == null || value == JSONObject.NULL ? defValue : substitute(value.toString(), params);
            }
        }

        /**
         * Template values for {@link #getUrl(String, Params)}.
         */
        public static final class Params {
            /**
             * A later put with the same key replaces the earlier value.
             */
            final Map<String, String> values = new HashMap<>();

            public static Params of(String key, String value) {
                return new Params().put(key, value);
            }

            public Params put(String key, String value) {
                values.put(key, value);
                return this;
            }
        }

        /**
         * Texts of the user interface.
         */
        public static final class LocalizationLookup {
            /**
             * The text of key, or the key itself when there is none.
             */
            public static String getString(String key) {
                // A null key yields null. A key with no value yields the key itself, so a missing
                // text shows its key in the interface.
                final String text = key == null ? null : getValue(key);
                return text != null ? text : key;
            }
        }
    }
}
