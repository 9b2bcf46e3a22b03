/*
 * Judges a username check: it succeeds only on code "available", and every code is explained from
 * the "checkusernameavailability" key group.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSCheckUsernameResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "available");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("checkusernameavailability", getCode());
    }

}
