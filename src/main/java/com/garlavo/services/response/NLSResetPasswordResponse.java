/*
 * Treats a password-reset reply as successful only when its code is "resetpasswordsent", and looks
 * up its message under the "resetpassword" group for that code.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSResetPasswordResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "resetpasswordsent");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("resetpassword", getCode());
    }
}
