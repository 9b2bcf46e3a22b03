/*
 * Sends a password-reset request for an email through ApiManager and reports to an ActionCallback.
 * Success calls onRetry, and an unsuccessful response passes its result message to onMessage.
 * Connection loss is shown as a localized network message and other errors through showError.
 */
package com.garlavo.app.core.presenter;

import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.network.NetworkResponseHandler;
import com.garlavo.app.core.ui.callback.ActionCallback;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.services.response.NLSResetPasswordResponse;

public class ResetPasswordPresenter extends BasePresenter<ActionCallback> {

    public ResetPasswordPresenter(final ActionCallback view) {
        super(view);
    }

    public void resetPassword(final String email) {
        // Tagged with requestTag so BasePresenter.destroy can cancel the call before detaching the
        // view.
        ApiManager.getInstance().resetPassword(email, new NetworkResponseHandler<NLSResetPasswordResponse>() {
            @Override
            public void onResponse(final NLSResetPasswordResponse response) {
                // A null response is reported as onMessage(null) instead of being dereferenced.
                if (response == null) {
                    if (view != null) {
                        view.onMessage(null);
                    }
                    return;
                }
                if (response.isSuccess()) {
                    onPasswordReset();
                } else if (view != null) {
                    view.onMessage(response.getResultMsg());
                }
            }

            @Override
            public void onError(final VolleyError error) {
                // Errors of type NoConnectionError are shown as the localized network error message. All other
                // errors go to showError.
                if (error instanceof NoConnectionError) {
                    showMessage(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.networkerrormsg"));
                } else {
                    showError(error);
                }
            }

            @Override
            public void onMessage(final String message) {
                // Server messages bypass the localization lookup and go straight to the view's
                // showError(String).
                showMessage(message);
            }
        }).setTag(requestTag);
    }

    private void onPasswordReset() {
        if (view != null) {
            view.onRetry();
        }
    }

}
