package com.garlavo.engine.application.manager;

import android.app.Application;
import android.util.Log;

import com.garlavo.cipher.ConfigValues;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.NLslfLog;
import org.slf4j.impl.NLslfLogControl;

public class LoggingManager extends AppComponent {

    /**
     * False until the first config change, so only warnings and above are logged before then.
     */
    private boolean debugEnabled;

    @Override
    protected void onInit(Application application) {
        super.onInit(application);

        // Level gate for slf4j output through NLslfLog: WARN and above always pass; VERBOSE, DEBUG
        // and INFO pass only while debugEnabled is set.
        NLslfLog.setLogControl(new NLslfLogControl() {
            @Override
            public boolean isLoggable(String tag, int level) {
                // Log.INFO is 4, so levels 5 (WARN) to 7 (ASSERT) always pass.
                return (debugEnabled || level > Log.INFO);
            }
        });
    }

    @Override
    protected void onPostInit(Application application) {
        super.onPostInit(application);

        // The value is read only on change events, not applied at post-init as DateManager does.
        ConfigManager.getInstance().addListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged(ConfigManager source, AppConfig config, boolean fromSavedCache) {
                final String value = ConfigManager.LocalizationTable.getValue("debugLog");
                debugEnabled = ConfigValues.getBoolean(value, true);
            }
        });
    }

    /**
     * Helper functions for logging.
     */
    public final static class Logs {
        /**
         * Gets a <tt>Logger</tt> with specified tag.
         *
         * @param tag       The tag of log entry.
         * @return A <tt>Logger</tt> with specified tag.
         */
        public static Logger getLogger(String tag) {
            return LoggerFactory.getLogger(tag);
        }

        /**
         * Logs debug message.
         *
         * @param logTag    The tag of log entry.
         * @param message   The message to log.
         */
        public static void debug(String logTag, String message) {
            getLogger(logTag).debug(message);
        }

        /**
         * Logs error message.
         *
         * @param logTag    The tag of log entry.
         * @param message   The message to log.
         */
        public static void error(String logTag, String message) {
            getLogger(logTag).error(message);
        }
    }

}
