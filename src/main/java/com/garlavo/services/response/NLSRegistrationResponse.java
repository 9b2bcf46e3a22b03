/*
 * Treats a registration reply as successful only when its code is exactly "registered", and looks
 * up its message under the "register" group for that code.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSRegistrationResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "registered");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("register", getCode());
    }

}
