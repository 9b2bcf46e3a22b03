/*
 * Static helpers that read app, device and network details from Android APIs, plus ParamChecker,
 * which checks and logs the two parameter maps of a tracking call. The network type is cached in
 * static fields for five minutes, shared by all callers. Version lookups return null or 0 and
 * print the stack trace when the package lookup fails. checkParams returns false for an empty map
 * or the JS error code EVENTUNDEFINED; otherwise it logs both maps through TrackingLog and returns
 * true.
 */
package com.garlavo.android.tracking.core2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

public class TrackingUtils {

    /**
     * elapsedRealtime of the last network check; together with appVersionName it forms the
     * five-minute cache.
     */
    private static long networkCheckTime;
    /**
     * Holds the cached result of getNetworkType; null until the first call with a context.
     */
    private static String appVersionName;

    /**
     * In checkParams the first key of each array decides whether that group is logged.
     */
    private static final String[] mediaParamKeys = {"_mediaStatus", "_mediaType", "_mediaAction",};
    private static final String[] trackParamKeys = {"_trackType", "_trackCategory", "_trackAction",};

    /**
     * check and get app label name
     */
    public static String getAppLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        int stringId = info.labelRes;
        String appName = null;
        // labelRes is 0 when no label resource is set, including a label given as a literal
        // string, and then null is returned.
        if (stringId > 0) {
            appName = context.getString(stringId);
        }
        return appName;
    }

    /**
     * get network type
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "unknown";
        }
        long current = SystemClock.elapsedRealtime();
        // Refreshes on the first call or once more than 300000 ms have passed; checked at
        // 1,000,000 ms, calls up to 1,300,000 ms reuse the cached value.
        if (appVersionName == null || current - networkCheckTime > 300000) {
            // check network type every 5 minutes
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();

            networkCheckTime = SystemClock.elapsedRealtime();
            // No active network gives "unknown"; every non-Wi-Fi type, cellular or otherwise,
            // becomes "carrier".
            if (active != null) {
                if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                    appVersionName = "wifi";
                } else {
                    appVersionName = "carrier";
                }
            } else {
                appVersionName = "unknown";
            }
        }
        return appVersionName;
    }

    /**
     * get app version name
     */
    public static String getAppVersionName(Context context) {
        String version = null;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                // Flags 0 request no extra data; a NameNotFoundException lands in the broad catch
                // and leaves null.
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * get app version code
     */
    public static int getAppVersionCode(Context context) {
        int version = 0;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                version = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * get app name
     */
    public static String getAppName(Context context) {
        return DeviceUtils.getDeviceCategoryCode(context);
    }

    /**
     * get OS version
     */
    public static String getOsVersion() {
        // A release of "13" gives "android 13".
        return ("android " + Build.VERSION.RELEASE).toLowerCase(Locale.US);
    }

    /**
     * get app pack name
     */
    public static String getAppPackageName(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * get device phone
     */
    public static String getDeviceModel() {
        // A manufacturer "Maker" with model "Model A" gives "android+maker+model_a".
        return ("android+" + Build.MANUFACTURER + "+" + Build.MODEL)
                .toLowerCase(Locale.US)
                .replace(" ", "_");
    }

    /**
     * Get an unique device id for current device.
     */
    public static String getAppIdentifier(Context context) {
        return getAppPackageName(context);
    }

    /**
     * get the name of mobile operator
     */
    @SuppressWarnings("unused")
    public static String getCarrierName(Context context) {
        String carrier = "unknown";
        // Any exception, such as a null context, and an empty operator name both give "unknown".
        try {
            carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
            if (TextUtils.isEmpty(carrier)) {
                carrier = "unknown";
            }
        } catch (Exception e) {
            carrier = "unknown";
        }
        return carrier;
    }

    public static class ParamChecker {

        public static boolean isZero(String string) {
            // TextUtils.equals treats null as unequal to "0", so null gives false.
            return TextUtils.equals(string, "0");
        }

        public static String encodeHex(String str) {
            // Null or empty input gives null; for "AB", 'A' at index 0 gives 65-13=52, hex "34",
            // and 'B' at index 1 gives 66-13+1+1=55, hex "37", so the result is "34-37".
            if (!TextUtils.isEmpty(str)) {
                int length = str.length();
                String hex = "";
                hex += encodeChar(str.charAt(0), 0);
                for (int i = 1; i < length; i++) {
                    hex += "-" + encodeChar(str.charAt(i), i);
                }
                return hex;
            }
            return null;
        }

        private static String encodeChar(char ch, int i) {
            // The hex has no padding, and a result below 0 (a char code under 13 at index 0)
            // prints as eight two's-complement hex digits.
            return Integer.toHexString(ch - 13 + i + (i % 3));
        }

        public static boolean checkParams(String module, String method, Map<String, String> jsParams, Map<String, Object> params) {
            // Either map being null or empty gives false with only a debug log.
            if (null == jsParams || jsParams.size() == 0 || null == params || params.size() == 0) {
                TrackingLog.debug(module, "HashMap<?, ?> params is empty!");
                return false;
            }

            String errorCode = jsParams.get("errorCode");
            if ("EVENTUNDEFINED".equals(errorCode)) {
                // Warnings print even when logging is disabled, so this failure is always visible.
                TrackingLog.warn(module, "JS engine parse data failed.[" + errorCode + "][" + jsParams.get("errorMsg") + "]");
                return false;
            } else {
                TrackingLog.verbose(module, "------------------------------------------------------------");
                // Each group is logged only when its first key is present; absent second or third
                // keys print as "null".
                if (params.get(trackParamKeys[0]) != null) {
                    TrackingLog.info(module, "[EVENT] [" +
                            params.get(trackParamKeys[0]) + "," +
                            params.get(trackParamKeys[1]) + "," +
                            params.get(trackParamKeys[2]) + "]");
                }
                if (params.get(mediaParamKeys[0]) != null) {
                    TrackingLog.info(module, "[MEDIA] [" +
                            params.get(mediaParamKeys[0]) + "," +
                            params.get(mediaParamKeys[1]) + "," +
                            params.get(mediaParamKeys[2]) + "]");
                }
                TrackingLog.debug(module, "params: [" + params.size() + "] " + params.toString());
                TrackingLog.verbose(module, "++'javascript'");
                TrackingLog.debug(module, "params (JS): [" + jsParams.size() + "] " + jsParams.toString());
                TrackingLog.verbose(module, "------------------------------------------------------------");
            }
            return true;
        }
    }
}
