/*
 * Judges a PPV credit request: it succeeds only on code "subscribedsuccess", and the message is
 * looked up under the "applycredit" operation for whatever code came back.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSApplyPPVCreditResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "subscribedsuccess");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("applycredit", getCode());
    }

}
