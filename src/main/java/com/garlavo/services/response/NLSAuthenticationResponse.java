/*
 * Wraps a login reply. It succeeds only on code "loginsuccess", and its message comes from the
 * "authentication" key group. The user details have no declared fields; each getter reads its
 * value by key from the reply through the base class.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSAuthenticationResponse extends NLSAbsCodeResponse {

    public String getAccessToken() {
        return getString("accessToken");
    }

    public String getUsername() {
        return getString("username");
    }

    public String getFirstName() {
        return getString("firstName");
    }

    public boolean isHasSubscription() {
        return getBoolean("hasSubscription");
    }

    public boolean isHasFutureSubscription() {
        return getBoolean("hasFutureSubscription");
    }

    /**
     * This key keeps its "is" prefix, unlike the other flags, so renaming the getter must not
     * change the key.
     */
    public boolean isVIP() {
        return getBoolean("isVIP");
    }

    public String getTrackUsername() {
        return getString("trackUsername");
    }

    public boolean isTransientUser() {
        return getBoolean("transientUser");
    }

    public String getLocale() {
        return getString("locale");
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("loginsuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("authentication", getCode());
    }

}
