/*
 * Holds helpers shared by the service layer: building the message for a reply code and choosing an
 * identifier for the device. Messages come from the message generator held by ServiceResponse. The
 * device ID is taken from the first usable source in a fixed order, from telephony IDs through
 * serial and MAC address to ANDROID_ID.
 */
package com.garlavo.services.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlavo.services.ServiceResponse;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class ServiceUtils {

    /**
     * Builds the message key from the operation and the code. For example, operation
     * "deviceunlink" with code "updatesuccess" gives "nl.core.deviceunlink.updatesuccess". A null
     * code still builds a key, ending in ".null", through string concatenation.
     */
    public static String getMessage(String operationId, String code) {
        // A geo failure uses one global key whatever the operation, so each operation does not
        // need its own failedgeo text.
        return TextUtils.equals(code, "failedgeo") ? ServiceResponse.getMsgGenerator().generate("nl.core.global.failedgeo")
                : ServiceResponse.getMsgGenerator().generate("nl.core." + operationId + "." + code);
    }

    /**
     * 获取该设备的ID
     *
     * @param context Context
     * @return 该设备的ID
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        // Each step has its own catch, so a failure in one step, such as a SecurityException when
        // a permission is missing, moves on to the next step. The outer catch only guards the
        // first three steps, and step 4 runs after it.
        try {
            // 1 tm.getDeviceId()
            try {
                final Pattern p1 = Pattern.compile("\\d+");// 全部是数字
                final Pattern p2 = Pattern.compile("[0]+");// 全部是0
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String deviceId = tm.getDeviceId();
                    // Only all-digit values that are not all zeros are kept. "356938035643809"
                    // passes, while "000000000000000" and a value containing letters fall through
                    // to the subscriber ID.
                    if (!TextUtils.isEmpty(deviceId) && p1.matcher(deviceId).matches() && !p2.matcher(deviceId).matches()) {// 舍弃非数字和全0的值
                        return deviceId;
                    }
                    // The subscriber ID is taken without the digit checks; any non-empty value is
                    // returned.
                    deviceId = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            } catch (Exception ignored) {
            }

            // 2 SERIAL
            try {
                String serialId = null;
                // On SDK 9 and later the serial comes from Build.SERIAL. Older systems read the
                // "ro.serialno" property through reflection, since that class cannot be called
                // directly.
                if (Build.VERSION.SDK_INT >= 9) {
                    serialId = Build.SERIAL;
                } else {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);
                    // The second argument is the fallback "unknown". It is non-empty, so when the
                    // property is missing that string is returned as the ID and the later steps
                    // never run.
                    serialId = (String) (get.invoke(c, "ro.serialno", "unknown"));
                }
                if (!TextUtils.isEmpty(serialId)) {
                    return serialId;
                }
            } catch (Exception e) {
            }

            // 3 wifi.getMacAddress()
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    // A null connection info throws here, and the catch below turns that into a
                    // move to step 4.
                    String macAddress = wifi.getConnectionInfo().getMacAddress();
                    if (!TextUtils.isEmpty(macAddress)) {
                        return macAddress;
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        // 4 getAndroidId
        try {
            // This is the last source tried; it is reached when steps 1 to 3 yield nothing or
            // fail.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
        }

        // Null means no source gave a non-empty value, so callers must handle a missing device ID.
        return null;
    }

}
