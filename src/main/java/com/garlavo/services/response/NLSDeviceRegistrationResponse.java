/*
 * Wraps a device registration reply. It succeeds only on code "registered", and the registration
 * code, ttl and interval are read by key from the reply.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSDeviceRegistrationResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "registered");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("deviceregistration", getCode());
    }

    public String getRegCode() {
        return getString("regCode");
    }

    /**
     * -1 is passed as the fallback for this key, so callers can tell a missing ttl from a real
     * one.
     */
    public int getTTL() {
        return getInt("ttl", -1);
    }

    /**
     * Same -1 fallback as the ttl, for the interval value.
     */
    public int getInterval() {
        return getInt("interval", -1);
    }

}
