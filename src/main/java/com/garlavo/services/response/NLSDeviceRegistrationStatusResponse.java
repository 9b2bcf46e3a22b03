/*
 * Reports the state of a device registration from its code. "registered" counts as success, and
 * "pending" and "expired" have their own checks, so any other code makes all three false. The
 * token and name are read by key from the reply.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSDeviceRegistrationStatusResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "registered");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("deviceregistrationstatus", getCode());
    }

    public boolean isPending() {
        return TextUtils.equals(getCode(), "pending");
    }

    public boolean isExpired() {
        return TextUtils.equals(getCode(), "expired");
    }

    public String getToken() {
        return getString("token");
    }

    public String getName() {
        return getString("name");
    }

}
