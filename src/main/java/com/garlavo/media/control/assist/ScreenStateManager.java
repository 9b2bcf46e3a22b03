/*
 * Fans screen on and off broadcasts out to a list of listeners held by a single instance that
 * initialize creates. The system receiver is registered when the first listener is added and
 * unregistered when the last one is removed, so broadcasts are only received while someone is
 * listening.
 */
package com.garlavo.media.control.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered receivers when the screen turns on or off. The system broadcast is
 * listened to only while a receiver is registered.
 */
public class ScreenStateManager {

    /**
     * Null until initialize is called; getInstance returns it as is.
     */
    private static ScreenStateManager instance;

    private final Context appContext;
    private final List<ScreenStateReceiver> receivers = new ArrayList<>();

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions arrive, so anything that is not screen on means
            // screen off.
            boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            // Iterating over a copy lets a receiver unregister itself, or others, from inside its
            // callback without breaking the loop.
            for (ScreenStateReceiver receiver : new ArrayList<>(receivers)) {
                receiver.onScreenStateChanged(on);
            }
        }
    };

    private ScreenStateManager(Context context) {
        // Registration and unregistration both go through this application context, so the
        // singleton holds no caller's activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ScreenStateManager(context);
        }
    }

    public static ScreenStateManager getInstance() {
        return instance;
    }

    /**
     * Whether the screen is on; defaultValue when the power service is not there.
     */
    public boolean isScreenOn(boolean defaultValue) {
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return pm != null ? pm.isInteractive() : defaultValue;
    }

    public void registerReceiver(ScreenStateReceiver receiver) {
        // Null and already registered receivers are ignored, so each receiver is told once per
        // change.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
            if (receivers.size() == 1) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                appContext.registerReceiver(broadcastReceiver, filter);
            }
        }
    }

    public void unregisterReceiver(ScreenStateReceiver receiver) {
        // remove returns false for an unknown receiver, so the broadcast is unregistered only when
        // the last registered receiver goes.
        if (receivers.remove(receiver) && receivers.isEmpty()) {
            appContext.unregisterReceiver(broadcastReceiver);
        }
    }

    public static abstract class ScreenStateReceiver {
        public abstract void onScreenStateChanged(boolean on);
    }
}
