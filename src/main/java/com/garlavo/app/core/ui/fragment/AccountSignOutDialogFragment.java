/*
 * A frameless, non-cancelable dialog that ends the user's session as soon as its view is created.
 * The host listener is looked up on attach and cleared on detach, so every callback checks it for
 * null. A transport error becomes a localized server-unavailable error. A code response becomes
 * either a sign-out or an error carrying the response message, and a message becomes an error with
 * that message. The two response paths also queue the dialog's dismissal.
 */
package com.garlavo.app.core.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.engine.ui.util.FragmentLookup;
import com.garlavo.engine.ui.fragment.BaseDialogFragment;
import com.garlavo.services.response.NLSAbsCodeResponse;

public class AccountSignOutDialogFragment extends BaseDialogFragment {
    /**
     * Set in onAttach, cleared in onDetach; null means no listener is told of the outcome.
     */
    private SignOutListener callback;

    public static AccountSignOutDialogFragment newInstance(){
        final AccountSignOutDialogFragment fragment = new AccountSignOutDialogFragment();
        // Theme 0 lets DialogFragment pick its default theme for the frameless style.
        fragment.setStyle(STYLE_NO_FRAME, 0);
        return fragment;
    }

    public interface SignOutListener {
        void onSignOut();

        void onSignOutError(String error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = FragmentLookup.findComponent(this, SignOutListener.class);
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_logout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request starts here, so each new view of this dialog issues its own endSession call.
        ApiManager.getInstance().endSession(new ApiManager.CodeErrorListener() {
            @Override
            public void onError(final Throwable error) {
                if (callback != null) {
                    callback.onSignOutError(LocalizationLookup.getString("nl.message.serverisnotavailable"));
                }
            }

            @Override
            public void onCodeResponse(final NLSAbsCodeResponse response) {
                // Dismissal is queued through runWhenState; the listener is notified right after,
                // without waiting for the dismiss to run.
                runWhenState(123, new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });

                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onSignOut();
                    } else {
                        callback.onSignOutError(response.getResultMsg());
                    }
                }
            }

            @Override
            public void onMessage(final String code, final String message) {
                runWhenState(123, new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });

                if (callback != null) {
                    callback.onSignOutError(message);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both flags keep the user from closing the dialog by back press or outside touch while
        // sign-out is in progress.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
