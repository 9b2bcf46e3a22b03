/*
 * Treats an upsell reply as successful only when its code is "subscribedsuccess", and looks up its
 * message under the "upsell" group for that code.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSUpsellResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "subscribedsuccess");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("upsell", getCode());
    }
}
