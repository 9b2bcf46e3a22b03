/*
 * Collects an email address and asks the password-reset presenter to send a reset message for it.
 * After the view is created, the input field is prefilled from the fragment arguments. A tap on
 * the send button or the keyboard's done action then runs the same path: the keyboard is hidden,
 * the address is checked for emptiness and then for format, and the request is started. The
 * presenter answers through the ActionCallback methods, each of which hides the loading indicator
 * and shows a dialog. onRetry also tells the host that the flow is complete.
 */
package com.garlavo.app.core.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.callback.CompletionCallback;
import com.garlavo.app.core.helper.DialogHelper;
import com.garlavo.app.core.helper.ViewHelper;
import com.garlavo.app.core.presenter.ResetPasswordPresenter;
import com.garlavo.app.core.ui.callback.ActionCallback;
import com.garlavo.app.core.ui.widget.LoadingViewController;
import com.garlavo.engine.application.manager.ConfigManager;

/**
 * This class of fragment is used to query the service to reset your password.
 */
public class ForgotPasswordFragment extends BaseTrackingFragment implements
        View.OnClickListener, TextView.OnEditorActionListener, ActionCallback {

    private EditText usernameField;
    /**
     * The layout wrapping usernameField; the hint and any validation error are shown on this panel
     * rather than on the field itself.
     */
    private TextInputLayout usernamePanel;

    private TextView sendButton;

    /**
     * Loading state for the reset request; it is switched on in requestReset and hidden by every
     * ActionCallback method.
     */
    private LoadingViewController progressIndicator;

    /**
     * Created lazily by the first requestReset, reused for later requests, and destroyed in
     * onDestroyView.
     */
    private ResetPasswordPresenter forgotPasswordPresenter;

    /**
     * Host implementation of CompletionCallback found through findHost; it can be null, so onRetry
     * checks it before calling onComplete.
     */
    private CompletionCallback accountListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        accountListener = findHost(CompletionCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_account_forgot_password, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must run after initViews, because it writes into usernameField, which initViews looks
        // up.
        fillDefaultUsername();
    }

    public void initViews(View mainView) {
        progressIndicator = new LoadingViewController(this);
        usernameField = (EditText) mainView.findViewById(AppResources.Id.forget_password_username);
        ViewHelper.setOnEditorAction(usernameField, this);

        usernamePanel = (TextInputLayout) mainView.findViewById(AppResources.Id.forget_password_username_panel);
        ViewHelper.setHint(usernamePanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.emailaddress"));

        sendButton = (TextView) mainView.findViewById(AppResources.Id.forget_password_send_button);
        ViewHelper.setText(sendButton,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.sentusemail"));
        ViewHelper.setOnClick(sendButton, this);
    }

    /**
     * Copies the default username from the arguments into the field; with no arguments, no such
     * key, or an empty value the field keeps its layout text.
     */
    public void fillDefaultUsername() {
        String username = "";
        if (getArguments() != null
                && getArguments().containsKey("com.garlavo.app.core.intent.extra.EXTRA_ACCOUNT_DEFAULT_USERNAME")) {
            username = getArguments().getString("com.garlavo.app.core.intent.extra.EXTRA_ACCOUNT_DEFAULT_USERNAME");
        }
        if (!TextUtils.isEmpty(username)) {
            ViewHelper.setText(usernameField, username);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Id.forget_password_send_button) {
            submitRequest();
        }
    }

    private void submitRequest() {
        // The keyboard is hidden first so that any error dialog or message is not covered by it.
        DialogHelper.hideKeyboard(getContext(), getView());
        clearError(usernamePanel);

        String username = getUsername();
        // validateNotEmpty returns true when the value IS empty, so the negation continues only
        // for non-empty text; the format check runs after that and sets its own error.
        if (!validateNotEmpty(username, usernamePanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailempty.devicelinking"))) {
            if (validateEmail(username)) {
                requestReset(username);
            }
        }
    }

    public void requestReset(String username) {
        // The loading state is switched on before the presenter call, so the callbacks can always
        // hide it.
        progressIndicator.showContent();
        if (forgotPasswordPresenter == null) {
            forgotPasswordPresenter = new ResetPasswordPresenter(this);
        }
        forgotPasswordPresenter.resetPassword(username);
    }

    public String getUsername() {
        return ViewHelper.getText(usernameField);
    }

    public boolean validateEmail(String username) {
        clearError(usernamePanel);
        boolean error = false;
        if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            ViewHelper.setError(usernamePanel,
                    ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailinvalid.devicelinking"));
            error = true;
        }
        return !error;
    }

    /**
     * Inverted polarity: it returns true and sets the error on the panel when the value is null or
     * empty, and false otherwise.
     */
    public boolean validateNotEmpty(String value, TextInputLayout panel, String error) {
        clearError(panel);
        boolean isEmpty = false;
        if (TextUtils.isEmpty(value)) {
            ViewHelper.setError(panel, error);
            isEmpty = true;
        }
        return isEmpty;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the done action submits; returning false for other actions leaves them to the
        // default editor handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            submitRequest();
            result = true;
        }
        return result;
    }

    public void clearError(TextInputLayout panel) {
        if (panel != null) {
            // Disabling the error, as well as nulling the text, also removes the space the layout
            // keeps for the error line.
            panel.setErrorEnabled(false);
            panel.setError(null);
        }
    }

    @Override
    public void showError(Throwable e) {
        progressIndicator.hideAll();
        // The throwable's details are not shown; a null message makes showMessage use the
        // server-unavailable text.
        showMessage(null, null);
    }

    @Override
    public void showError(String message) {
        progressIndicator.hideAll();
        showMessage(message, null);
    }

    @Override
    public void onRetry() {
        progressIndicator.hideAll();
        // Detaching the click listener stops the button from sending another request once this
        // message is shown.
        sendButton.setOnClickListener(null);
        String message = ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.core.resetpassword.resetpasswordsent");
        // On confirmation the dialog is dismissed first and then the host is told the flow is
        // complete.
        showMessage(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (accountListener != null) {
                    accountListener.onComplete();
                }
            }
        });
    }

    @Override
    public void onMessage(String message) {
        progressIndicator.hideAll();
        showMessage(message, null);
    }

    private void showMessage(String message, DialogInterface.OnClickListener listener) {
        // Empty or null messages fall back to the localized server-unavailable text, so the dialog
        // is never blank.
        if (TextUtils.isEmpty(message)) {
            message = ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.serverisnotavailable");
        }
        DialogHelper.showMessageWithListener(getActivity(), message, listener);
    }

    @Override
    public void onDestroyView() {
        // The presenter is released with the view; the keyboard is hidden while getView is still
        // available, before super clears it.
        if (forgotPasswordPresenter != null) {
            forgotPasswordPresenter.destroy();
        }
        DialogHelper.hideKeyboard(getActivity(), getView());
        super.onDestroyView();
    }
}
