/*
 * Treats an activation-email reply as successful only when its code is "activationsent", and looks
 * up its message under the "sendactivationemail" group for that code.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSSendActivationEmailResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "activationsent");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("sendactivationemail", getCode());
    }

}
