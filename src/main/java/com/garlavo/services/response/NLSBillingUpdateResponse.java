/*
 * Judges a billing update: it succeeds only on code "updatesuccess", and the message comes from
 * the "billingupdate" key group.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSBillingUpdateResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "updatesuccess");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("billingupdate", getCode());
    }

}
