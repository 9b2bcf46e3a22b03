/*
 * Posts or clears an offline notification on each connectivity broadcast. When the active network
 * is connected it cancels the notification. Otherwise it posts a high-priority one whose title,
 * text and ticker come from the localization table. Both branches use id 1000, so repeated offline
 * events replace a single notice and the next connected event removes it.
 */
package com.garlavo.speedway.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.speedway.R;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is unavailable, the broadcast is ignored and any existing
        // notice stays as it is.
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means no network at all, and it falls into the offline branch
            // just like a disconnected one.
            if (netInfo != null && netInfo.isConnected()) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1000);
            } else {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context);
                // Strings are looked up on every broadcast, so the notice always uses the
                // currently loaded localization values.
                mBuilder.setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.alert"))
                        .setContentText(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.offlinetoast"))
                        .setTicker(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.offlinetoast"))
                        .setPriority(Notification.PRIORITY_HIGH);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1000, mBuilder.build());
            }
        }
    }
}
