/*
 * Callback whose one method, onError, receives a RegistrationRequest2 and returns nothing.
 */
package com.garlavo.app.core.callback;

import com.garlavo.services.request2.RegistrationRequest2;

public interface ErrorCallback {
    void onError(RegistrationRequest2 request);
}
