/*
 * Shares one instance across the process. Its enabled flag turns the check off for every caller,
 * and while it is on, isLowBandwidth asks ConnectivityManager for the active network.
 */
package com.garlavo.android.nlwidgetkit.drawable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide switch for the low-bandwidth image check. While it is enabled, a device on mobile
 * data counts as low bandwidth ("Mobile Data in Low Bandwidth Mode").
 */
public class LowBandwidthMonitor {

    private static final LowBandwidthMonitor instance = new LowBandwidthMonitor();

    /**
     * Volatile, so a change made on one thread is seen by callers on others. It starts true, so
     * the check runs until something turns it off.
     */
    private volatile boolean enabled = true;

    public static LowBandwidthMonitor getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLowBandwidthCheckEnabled() {
        return enabled;
    }

    public boolean isLowBandwidth(Context context) {
        if (!enabled) {
            return false;
        }
        // No ConnectivityManager, no active network, or a connection that is not yet up all give
        // false, as does any connected network of a non-mobile type.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
