package com.garlavo.app.core.application.manager;

import android.app.Application;
import android.text.TextUtils;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.json.JsonValue;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.media.control.DeviceBlacklist;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.PlayerConfig;
import com.garlavo.media.control.SharedPreferencesConfigurator;
import com.garlavo.cipher.ConfigValues;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pushes player settings from the configuration into the media library on every configuration
 * change.
 */
public class PlayerConfigManager extends AppComponent {

    @Override
    protected void onInit(final Application application) {
        super.onInit(application);
        // Installed at init so player logging is routed here from the start. It stays disabled
        // until the first configuration change.
        MediaLog.setSink(playerLogSink);
    }

    @Override
    protected void onPostInit(final Application application) {
        super.onPostInit(application);
        ConfigManager.getInstance().addListener(settingsListener);
    }

    private final ConfigManager.ConfigListener settingsListener = new ConfigManager.ConfigListener() {
        @Override
        public void onConfigChanged(final ConfigManager configManager,
                                    final AppConfig configItems,
                                    final boolean disabled) {
            playerLogSink.setEnabled(ConfigValues.parseBoolean(
                    ConfigManager.LocalizationTable.getValue("nl.app.settings",
                            "debugLog"))
            );

            // The strategy is read, modified and written back. The three values are passed as raw
            // strings.
            final SharedPreferencesConfigurator configurator = SharedPreferencesConfigurator.forVideo(getApplication());
            final PlayerConfig config = configurator.getStrategy();
            config.setDecoder(ConfigManager.LocalizationTable.getValue("nl.player.strategy", "decoder"));
            config.setMinSdk(ConfigManager.LocalizationTable.getValue("nl.player.strategy", "sdk"));
            config.setSoftBandwidth(ConfigManager.LocalizationTable.getValue("nl.player.strategy", "bitrateCap"));
            configurator.setStrategy(config);

            final String blackList = ConfigManager.LocalizationTable.getValue("nl.player.strategy", "omxBlacklist");
            // Comma-separated, so "a,b" adds two entries. Entries are only added on each change,
            // never removed here.
            if (!TextUtils.isEmpty(blackList)) {
                DeviceBlacklist.addOmxBlacklistAll(blackList.split(","));
            }
            final JsonValue blacklistDeviceValue = ConfigManager.LocalizationTable.getJsonValue("nl.player.strategy", "deviceBlacklist");
            // Entries missing either manufacturer or model are skipped.
            for (JsonValue device : blacklistDeviceValue.getItems()) {
                final String manufacturer = device.get("manufacturer").asString();
                final String model = device.get("model").asString();
                if ((!TextUtils.isEmpty(manufacturer)) && (!TextUtils.isEmpty(model))) {
                    DeviceBlacklist.addModelBlacklist(manufacturer, model);
                }
            }
        }
    };

    private static class PlayerLogSink implements MediaLog.LogSink {
        private boolean enabled;
        private Logger logger = LoggerFactory.getLogger("NeuPlayer");

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void debug(String tag, CharSequence message) {
            logger.info(message.toString());
        }

        @Override
        public void info(String tag, CharSequence message) {
            logger.debug(message.toString());
        }

        @Override
        public void error(String tag, CharSequence message) {
            logger.error(message.toString());
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
            // Also switches the library's debug flag so both stay in step.
            MediaLog.setDebugEnabled(enabled);
        }
    }

    private final PlayerLogSink playerLogSink = new PlayerLogSink();
}
