/*
 * Judges a device unlink request: it succeeds only on code "updatesuccess", and the message comes
 * from the "deviceunlink" key group.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

/**
 * Unlink device
 */
public class NLSDeviceUnlinkResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("updatesuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("deviceunlink", getCode());
    }
}
