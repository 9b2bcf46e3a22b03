/*
 * Builds a parameter set of device and app details, read from the Context once at construction:
 * OS, device model, app identifier, carrier, library version and app version info. The setters add
 * user and subscription details and return this for chaining. Boolean values are stored as the
 * strings "true" or "false".
 */
package com.garlavo.android.tracking.params;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core2.TrackingUtils;

public class CommonParams extends TrackParams {

    public CommonParams(Context context) {
        putString("_os", TrackingUtils.getOsVersion());
        putString("_deviceType", TrackingUtils.getDeviceModel());
        putString("_clientID", TrackingUtils.getAppIdentifier(context));
        putString("_carrierName", TrackingUtils.getCarrierName(context));

        putString("_libVersion", "4.3.4");
        putString("appVersion", TrackingUtils.getAppVersionName(context));
        // The version code is stored as a string, so 42 becomes "42".
        putString("appShortVersion", String.valueOf(TrackingUtils.getAppVersionCode(context)));
        putString("appType", TrackingUtils.getAppName(context));

        String appName = TrackingUtils.getAppLabel(context);
        // The app label is added only when it is non-empty. Other entries are stored even when
        // their value is null.
        if (!TextUtils.isEmpty(appName)) {
            putString("_appName", appName);
        }
    }

    public CommonParams setUserId(String userId) {
        putString("userId", userId);
        return this;
    }

    public CommonParams setTrackUsername(String userName) {
        putString("trackUsername", userName);
        return this;
    }

    public CommonParams setHasSubscription(boolean hasSubscription) {
        putString("hasSubscription", String.valueOf(hasSubscription));
        return this;
    }

    public CommonParams setVip(boolean isVip) {
        putString("isVip", String.valueOf(isVip));
        return this;
    }
}
