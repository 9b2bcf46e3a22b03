/*
 * Treats a missing or empty code, or the exact code "success", as success. The result message is
 * looked up through ServiceUtils with the key personalize and the stored code.
 */
package com.garlavo.services.status;

import android.text.TextUtils;

import com.garlavo.services.response.NLSAbsCodeResponse;
import com.garlavo.services.util.ServiceUtils;

public class StatusResponse extends NLSAbsCodeResponse {

    private String code;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.isEmpty(code) || TextUtils.equals("success", code);
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("personalize", code);
    }
}
