/*
 * Static helpers that classify the device and choose an identifier for it, using Build fields and
 * system services. getDeviceCategoryCode combines isAmazonDevice, isTelevision and isTablet into
 * one code string. isTablet asks isTelevision first, so a television is never counted as a tablet.
 * getDeviceId tries a chain of sources in turn: the telephony device id, the subscriber id, the
 * hardware serial, then Settings.Secure.ANDROID_ID. It returns the first non-empty value, or null
 * if none of them gives one.
 */
package com.garlavo.android.tracking.core2;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

class DeviceUtils {

    /**
     * Amazon devices map to one of two codes and all other devices to one of three. The television
     * check is made before the tablet check, so a non-Amazon TV whose smallest width is 720dp
     * returns "143", not "13".
     */
    public static String getDeviceCategoryCode(Context context) {
        if (isAmazonDevice()) {
            return isTelevision(context) ? "142" : "14";
        } else {
            return isTelevision(context) ? "143" : (isTablet(context) ? "13" : "8");
        }
    }

    public static boolean isAmazonDevice() {
        return TextUtils.equals(Build.MANUFACTURER, "Amazon");
    }

    public static boolean isTablet(Context context) {
        if (isTelevision(context)) {
            return false;
        }
        // On API 13 and above the smallest width decides, and 600dp or more counts as a tablet, so
        // a 599dp device returns false. On API 11 and 12 every device counts as a tablet, and
        // below API 11 none does.
        boolean xlarge = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
            xlarge = smallestScreenWidthDp >= 600;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            xlarge = true;
        }
        return xlarge;
    }

    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            try {
                // The first pattern requires an id made only of digits. The second rejects an id
                // made only of zeros, such as fifteen zeros, which then falls through to the
                // subscriber id.
                Pattern pattern = Pattern.compile("\\d+");
                Pattern pattern2 = Pattern.compile("[0]+");
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                    // An empty, non-numeric or all-zero device id leads to the subscriber id. If
                    // that is empty too, control moves on to the serial-number step.
                    if (TextUtils.isEmpty(deviceId) || !pattern.matcher(deviceId).matches() || pattern2.matcher(deviceId).matches()) {
                        deviceId = telephonyManager.getSubscriberId();
                        if (!TextUtils.isEmpty(deviceId)) {
                            return deviceId;
                        }
                    } else {
                        return deviceId;
                    }
                }
            } catch (Exception ex) {
            }

            // Exceptions from the telephony calls, such as a SecurityException when the permission
            // is missing, are swallowed, so the serial and ANDROID_ID steps still run.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                deviceId = Build.SERIAL;
            } else {
                // Below API 9 the serial is read through reflection on the system-properties
                // class, with "unknown" as the default. That default is non-empty, so it is
                // returned as the id when no serial is set.
                Class clSystemProperties = Class.forName("android.os.SystemProperties");
                String valSerialNumber = (String) clSystemProperties.getMethod("get", String.class, String.class).invoke(clSystemProperties, "ro.serialno", "unknown");
                deviceId = valSerialNumber;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
        }

        try {
            // This is the last source: if it throws or is empty, the method returns null.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
