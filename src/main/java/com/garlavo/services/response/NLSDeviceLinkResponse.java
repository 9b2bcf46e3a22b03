/*
 * Judges a device link request: it succeeds only on code "updatesuccess", and the message comes
 * from the "devicelinking" key group. The link token is read by key from the reply.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

/**
 * Link device
 */
public class NLSDeviceLinkResponse extends NLSAbsCodeResponse {

    public String getToken() {
        return getString("token");
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("updatesuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("devicelinking", getCode());
    }
}
