/*
 * Passes the device's current DNS servers to the native player through LibNeuPlayer.putEnv, and
 * refreshes them whenever a connectivity broadcast arrives. The constructor stores the context in
 * a static field and writes the DNS entries once. register() subscribes the receiver to
 * CONNECTIVITY_ACTION, so onReceive rewrites the entries after each network change. The static
 * setDNSToEnvironment reads that shared context, so it depends on a constructor having run first.
 */
package com.garlavo.media.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;

public class NeuNetworkManager extends BroadcastReceiver
{
    /**
     * Static so the static setDNSToEnvironment can reach it; each new instance replaces the
     * context for all callers.
     */
    private static Context mContext = null;

    public NeuNetworkManager(Context context) {
        mContext = context;

        setDNSToEnvironment();
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
    }

    /**
     * Only valid after register(), because unregistering a receiver that was never registered
     * fails.
     */
    public void unregister() {
        mContext.unregisterReceiver(this);
    }

    public static boolean setDNSToEnvironment()
    {
        // Below API 26 nothing is written to the environment, yet the method still returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LibNeuPlayer.putEnv("EXTERNAL_DNS", "true");
            boolean isSucceed = false;
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    Network[] networks = connectivityManager.getAllNetworks();
                    // The counter is shared across every connected network, so numbering
                    // continues: two networks with two servers each give net.dns1 to net.dns4.
                    int count = 1;
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                            if (linkProperties != null) {
                                for (InetAddress dnsServer : linkProperties.getDnsServers()) {
                                    LibNeuPlayer.putEnv(String.format("net.dns%d", count++), String.format("%s", dnsServer.getHostAddress()));
                                    isSucceed = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fixed server becomes net.dns1 when no server was found or an exception stopped the
            // scan partway.
            if (!isSucceed) {
                LibNeuPlayer.putEnv("net.dns1", "8.8.8.8");
            }
        }

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        setDNSToEnvironment();
        NLog.log(1, "Network state changed.");
    }
}
