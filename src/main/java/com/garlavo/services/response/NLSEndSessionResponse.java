/*
 * Judges a session end: it succeeds only on code "logout", and the message comes from the
 * "endsession" key group.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSEndSessionResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("logout", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("endsession", getCode());
    }

}
