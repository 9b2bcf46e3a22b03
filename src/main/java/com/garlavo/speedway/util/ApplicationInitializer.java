/*
 * Registers one NetworkStateReceiver for connectivity changes on the application context at
 * start-up.
 */
package com.garlavo.speedway.util;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garlavo.speedway.application.NetworkStateReceiver;

/**
 * Start-up work SWApplication hands over once its libraries are set up: connectivity changes go to
 * NetworkStateReceiver, which posts and clears the offline notice.
 */
public class ApplicationInitializer {

    public static void init(Application application) {
        // Each call registers a new receiver, so every call adds another receiver for the same
        // broadcasts.
        application.registerReceiver(new NetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
