/*
 * Submits a username and activation code through ApiManager's credential login and reports to a
 * ProgressCallback: a code response hides progress, a server message goes to onProgressError, and
 * failures go through the base error helpers. The login request is tagged with requestTag, so
 * BasePresenter's cancelRequests or destroy can cancel it.
 */
package com.garlavo.app.core.presenter;

import com.android.volley.NoConnectionError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.ui.callback.ProgressCallback;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.services.response.NLSAbsCodeResponse;

public class ActivationPresenter extends BasePresenter<ProgressCallback> {
    public ActivationPresenter(final ProgressCallback view) {
        super(view);
    }

    public void verifyCode(String username, String activationCode) {
        // The request that loginWithCredentials returns gets this presenter's tag, putting it
        // under cancelRequests.
        ApiManager.getInstance().loginWithCredentials(username, activationCode, new ApiManager.CodeErrorListener() {
            @Override
            public void onCodeResponse(final NLSAbsCodeResponse response) {
                onCodeVerified();
            }

            @Override
            public void onMessage(final String errorCode, final String message) {
                if (view != null) {
                    view.onProgressError(message);
                }
            }

            @Override
            public void onError(final Throwable error) {
                // Errors of type NoConnectionError show the localized network error message. Other errors go to
                // showError.
                if (error instanceof NoConnectionError) {
                    showMessage(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.networkerrormsg"));
                } else {
                    showError(error);
                }
            }
        }).setTag(requestTag);
    }

    /**
     * Only hides progress; nothing from the code response is passed to the view.
     */
    private void onCodeVerified() {
        if (view != null) {
            view.hideProgress();
        }
    }
}
