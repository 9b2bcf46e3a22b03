/*
 * Error callback for sign-in flows: receives the loaded user, the sign-in result code and message,
 * and plain messages.
 */
package com.garlavo.app.core.ui.callback;

import com.garlavo.services.request2.RegistrationRequest2;

public interface LoginCallback extends ErrorCallback {
    void onUserLoaded(RegistrationRequest2 user);

    void onSignInResult(String resultcode, String msg);

    void onMessage(String msg);
}
