/*
 * Reads identity and install facts from the platform: Settings.Secure, Build, a system property,
 * and the PackageManager entry for the app's own package. getDeviceUniqueId falls back from the
 * settings id to the serial. getConfig joins the package name, versionName and the http.agent
 * property. Install age and version both go through getPackageInfo, which turns a missing package
 * into null.
 */
package com.garlavo.cipher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Facts about this device and this install of the app, read from the platform.
 */
public final class ConfigProvider {

    private ConfigProvider() {
    }

    /**
     * The platform's id for this device and app signer (ANDROID_ID); null when it has none.
     */
    public static String getDeviceId(Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty string counts as absent as well, which lets getDeviceUniqueId move on to the
        // serial.
        return TextUtils.isEmpty(id) ? null : id;
    }

    public static String getDeviceSerial(Context context) {
        // The context is not used; the value comes from Build alone.
        return Build.SERIAL;
    }

    /**
     * The id shown to the user as this device's id: the device id, else the serial.
     */
    public static String getDeviceUniqueId(Context context) {
        final String id = getDeviceId(context);
        return id != null ? id : getDeviceSerial(context);
    }

    /**
     * The User-Agent the app sends: "package/version" and then the platform's http.agent.
     */
    public static String getConfig(Context context) {
        final String agent = System.getProperty("http.agent");
        final String app = context.getPackageName() + "/" + getVersionName(context);
        // Example: package p with versionName v gives "p/v", followed by a space and the agent
        // when one is set. An unreadable version leaves "p/".
        return TextUtils.isEmpty(agent) ? app : app + " " + agent;
    }

    /**
     * Whole days since this app was first installed; 0 when that is unknown.
     */
    public static int getInstallDelay(Context context) {
        final PackageInfo info = getPackageInfo(context);
        // An unreadable package, or a firstInstallTime of zero or less, is treated as unknown.
        if (info == null || info.firstInstallTime <= 0) {
            return 0;
        }
        final long elapsed = System.currentTimeMillis() - info.firstInstallTime;
        // toDays truncates, so 47 hours gives 1. A clock set earlier than the install time gives 0
        // rather than a negative count.
        return elapsed > 0 ? (int) TimeUnit.MILLISECONDS.toDays(elapsed) : 0;
    }

    /**
     * The manifest's versionName; "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        final PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries versionName and
            // firstInstallTime.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
