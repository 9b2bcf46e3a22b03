/*
 * Checks usernames and submits registrations through ApiManager, reporting to a LoginCallback. At
 * most one username check is kept in flight: a new check cancels the previous one, and
 * usernameRequest is cleared once a reply or error arrives. A check whose response is not
 * successful reports the server message through onSignInResult. A successful registration hands
 * the submitted request to onUserLoaded, while an unsuccessful one sends its result message to
 * onMessage.
 */
package com.garlavo.app.core.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.network.NetworkResponseHandler;
import com.garlavo.app.core.network.ResponseCallback;
import com.garlavo.app.core.ui.callback.LoginCallback;
import com.garlavo.services.request2.RegistrationRequest2;
import com.garlavo.services.response.NLSCheckUsernameResponse;
import com.garlavo.services.response.NLSRegistrationResponse;

public class RegistrationPresenter extends BasePresenter<LoginCallback> {
    private Request usernameRequest;

    public RegistrationPresenter(final LoginCallback view) {
        super(view);
    }

    public void checkUsername(final String username) {
        // Cancelling the pending check means only the reply for the latest username can reach the
        // view.
        if (usernameRequest != null && !usernameRequest.isCanceled()) {
            usernameRequest.cancel();
            usernameRequest = null;
        }
        usernameRequest = ApiManager.getInstance().checkUsername(username, new ResponseCallback<NLSCheckUsernameResponse>() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The error is not shown; clearing the reference leaves the next check nothing to
                // cancel.
                usernameRequest = null;
            }

            @Override
            public void onResponse(final NLSCheckUsernameResponse response) {
                usernameRequest = null;
                // A successful check sends nothing to the view; only an unsuccessful one reports
                // its message with the username.
                if (!response.isSuccess() && view != null) {
                    view.onSignInResult(username, response.getResultMsg());
                }
            }
        });
        usernameRequest.setTag(requestTag);
    }

    public void register(final RegistrationRequest2 request) {
        // A null request is ignored and no call is made.
        if (request != null) {
            // The returned request is tagged so destroy can cancel it before the view is detached.
            ApiManager.getInstance().register(request, new NetworkResponseHandler<NLSRegistrationResponse>() {
                @Override
                public void onResponse(final NLSRegistrationResponse response) {
                    if (response.isSuccess()) {
                        showRegistrationError(request);
                    } else if (view != null) {
                        view.onMessage(response.getResultMsg());
                    }
                }

                @Override
                public void onError(final VolleyError error) {
                    showError(error);
                }

                @Override
                public void onMessage(final String message) {
                    showMessage(message);
                }
            }).setTag(requestTag);
        }
    }

    private void showRegistrationError(final RegistrationRequest2 request) {
        if (view != null) {
            view.onUserLoaded(request);
        }
    }
}
