/*
 * Holds the analytics tracker settings as a map of strings, writing typed values as text and
 * parsing them back on each read. A new instance starts with an update interval of 300000. A key
 * that was never set reads as false for flags and -1 for numbers.
 */
package com.garlavo.android.tracking.ga;

import java.util.HashMap;
import java.util.Map;

public class GaSettings {
    private Map<String, String> settings = new HashMap<String, String>();

    GaSettings() {
        setUpdateInterval(300000L);
    }

    public String getGaId() {
        return settings.get("gaa");
    }

    public void setGaId(String ga_id) {
        settings.put("gaa", ga_id);
    }

    public long getUpdateInterval() {
        return getLong("updateInterval");
    }

    public void setUpdateInterval(long updateInterval) {
        settings.put("updateInterval", String.valueOf(updateInterval));
    }

    public boolean isAdvertisingIdCollection() {
        return getBoolean("advertisingIdCollection");
    }

    public boolean isExceptionReporting() {
        return getBoolean("exceptionReporting");
    }

    public boolean isAutoActivityTracking() {
        return getBoolean("autoActivityTracking");
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case; any other stored text also gives
     * false.
     */
    private boolean getBoolean(String key) {
        boolean advertisingIdCollection = false;
        String val = settings.get(key);
        if (val != null) {
           advertisingIdCollection = Boolean.parseBoolean(val);
        }
        return advertisingIdCollection;
    }

    private Long getLong(String key) {
        Long value = -1L;

        String number = settings.get(key);
        if (number != null) {
            value = Long.parseLong(number);
        }
        return value;
    }
}
