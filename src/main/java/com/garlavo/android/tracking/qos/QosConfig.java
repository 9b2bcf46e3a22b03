/*
 * Holds the QoS settings as strings in one map, with the update interval defaulting to 60000 ms.
 * `toMap` produces the subset sent with every event: the interval, site id and product id.
 */
package com.garlavo.android.tracking.qos;

import java.util.HashMap;
import java.util.Map;

class QosConfig {

    private Map<String, String> values = new HashMap<String, String>();

    QosConfig() {
        setUpdateInterval(60000);
    }

    public long getUpdateInterval() {
        return getLongValue("updateInterval");
    }

    public void setUpdateInterval(long updateInterval) {
        values.put("updateInterval", String.valueOf(updateInterval));
    }

    public String getServerUrl() {
        return getValue("serverUrl");
    }

    public void setServerUrl(String serverUrl) {
        values.put("serverUrl", serverUrl);
    }

    public void setSiteId(String siteId) {
        values.put("siteID", siteId);
    }

    public String getSiteId() {
        return getValue("siteID");
    }

    public void setProductId(String productId) {
        values.put("productID", productId);
    }

    public String getProductId() {
        return getValue("productID");
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Intervals above 1000 are treated as milliseconds and sent in seconds (60000 becomes 60);
        // values of 1000 or less are sent unchanged.
        int divisor = getUpdateInterval() > 1000 ? 1000 : 1;
        map.put("updateInterval", getUpdateInterval() / divisor);
        map.put("siteID", getSiteId());
        map.put("productID", getProductId());
        return map;
    }

    /**
     * An unset value reads as -1, which Builder.build reports as an invalid interval.
     */
    private Long getLongValue(String name) {
        String value = values.get(name);
        return value != null ? Long.parseLong(value) : -1L;
    }

    private String getValue(String name) {
        return values.get(name);
    }
}
