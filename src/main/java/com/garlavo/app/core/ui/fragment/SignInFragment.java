/*
 * Drives the account sign-in screen. Once the view exists it binds localized hints and button
 * labels, pre-fills the username, and routes the three button taps to handlers. A sign-in tap
 * validates the username as an email and checks the password, then hands both to a lazily created
 * ActivationPresenter. The presenter reports back through the ProgressCallback methods, which hide
 * the loading overlay and either show a message or save the username and notify the host
 * StateCallback. The presenter is destroyed with the view.
 */
package com.garlavo.app.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.callback.StateCallback;
import com.garlavo.app.core.helper.DialogHelper;
import com.garlavo.app.core.helper.ViewHelper;
import com.garlavo.app.core.preferences.PreferenceHelper;
import com.garlavo.app.core.presenter.ActivationPresenter;
import com.garlavo.app.core.ui.callback.ProgressCallback;
import com.garlavo.app.core.ui.widget.LoadingViewController;
import com.garlavo.engine.application.manager.ConfigManager;

public class SignInFragment extends BaseTrackingFragment implements ProgressCallback {

    private TextView registerButton;
    private TextView forgotPasswordButton;
    private TextView signInButton;
    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private ActivationPresenter presenter;
    /**
     * Resolved from the host in onAttach. It may be null, so every use is guarded.
     */
    private StateCallback navigator;
    /**
     * Built in initViews from this fragment's view. It is only valid after onCreateView has
     * returned.
     */
    private LoadingViewController loadingController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigator = findHost(StateCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_account_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews reads getView(), which is non-null only from this callback on. It must run
        // before restoreUsername, which writes into usernameField.
        initViews();
        restoreUsername();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        View view = getView();
        loadingController = new LoadingViewController(this);

        /*
         * username
         */
        usernameField = (EditText) view.findViewById(AppResources.Id.login_username);
        usernameLayout = (TextInputLayout) view.findViewById(AppResources.Id.login_username_panel);
        ViewHelper.setHint(usernameLayout, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.username"));
        // Gives the username field focus, so typing starts there on first show.
        ViewHelper.requestFocus(usernameField);

        /*
         * password
         */
        passwordField = (EditText) view.findViewById(AppResources.Id.login_password);
        passwordLayout = (TextInputLayout) view.findViewById(AppResources.Id.login_password_panel);
        ViewHelper.setHint(passwordLayout, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.password"));

        /*
         * forgot password
         */
        forgotPasswordButton = (TextView) view.findViewById(AppResources.Id.login_in_btn_forgot_password);
        ViewHelper.setText(forgotPasswordButton, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.forgotpwd"));
        ViewHelper.setOnClick(forgotPasswordButton, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onForgotPasswordClick();
            }

        });

        /*
         * register
         */
        registerButton = (TextView) view.findViewById(AppResources.Id.login_in_btn_register);
        ViewHelper.setText(registerButton, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.register"));
        ViewHelper.setOnClick(registerButton, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRegisterClick();
            }

        });

        /*
         * sign in
         */
        signInButton = (TextView) view.findViewById(AppResources.Id.login_in_button);
        ViewHelper.setText(signInButton, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.login"));
        ViewHelper.setOnClick(signInButton, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSignInClick();
            }

        });
    }

    /**
     * Hides the keyboard first so error hints and the loading overlay are not covered.
     */
    public void onSignInClick() {

        DialogHelper.hideKeyboard(getContext(), getView());

        String username = getUsername();
        String password = getPassword();

        // validateNotEmpty returns true when the text is empty, so it is used without negation.
        // The chain stops at the first failing check, so at most one error shows at a time. For
        // example, the username "bob" fails the email pattern, its layout gets the error, and the
        // password is never checked.
        if (validateNotEmpty(username, usernameLayout, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.usernameempty"))) {
            return;
        } else if (!validateEmail(username)) {
            return;
        } else if (validateNotEmpty(password, passwordLayout, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.passwordempty"))) {
            return;
        } else if (!validatePassword(password)) {
            return;
        }

        signIn(username, password);
    }

    public void signIn(String username, String password) {
        // showContent shows the overlay's progress bar while leaving the form visible behind it.
        loadingController.showContent();
        // The presenter is created once and reused across taps until onDestroyView destroys it and
        // clears the reference.
        if (presenter == null) {
            presenter = new ActivationPresenter(this);
        }
        presenter.verifyCode(username, password);
    }

    public String getUsername() {
        return ViewHelper.getText(usernameField);
    }

    public String getPassword() {
        return ViewHelper.getText(passwordField);
    }

    public boolean validateEmail(String text) {
        // Clears any earlier error first, so a corrected value removes the old message.
        clearError(usernameLayout);
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            ViewHelper.setError(usernameLayout, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailinvalid.devicelinking"));
            return false;
        }
        return true;
    }

    public boolean validatePassword(String text) {
        clearError(passwordLayout);
        // A password needs at least 6 characters and no space. "abc12" fails on length. "abc 12"
        // has length 6 but fails on the space. "abcdef" passes.
        if (text.length() < 6 || text.contains(" ")) {
            ViewHelper.setError(passwordLayout, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.passwordinvalid"));
            return false;
        }
        return true;
    }

    /**
     * Returns true on failure, meaning the text is null or empty. It also sets the error message
     * on the given layout.
     */
    public boolean validateNotEmpty(String text, TextInputLayout layout, String message) {
        clearError(layout);
        if (TextUtils.isEmpty(text)) {
            ViewHelper.setError(layout, message);
            return true;
        }
        return false;
    }

    public boolean shouldRememberUsername() {
        return true;
    }

    /**
     * Hides the keyboard before handing navigation to the host. Without a host, nothing happens.
     */
    public void onForgotPasswordClick() {
        DialogHelper.hideKeyboard(getContext(), getView());
        if (navigator != null) {
            navigator.onLoaded();
        }
    }

    public void onRegisterClick() {
        DialogHelper.hideKeyboard(getContext(), getView());
        if (navigator != null) {
            navigator.onFailed();
        }
    }

    /**
     * callback on showing error
     */
    @Override
    public void showError(Throwable t) {
        // The Throwable is not inspected. The user always sees the localized server-unavailable
        // message.
        loadingController.hideAll();
        DialogHelper.showMessage(getActivity(), ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.serverisnotavailable"));
    }

    /**
     * callback on showing error
     */
    @Override
    public void showError(String msg) {
        loadingController.hideAll();
        DialogHelper.showMessage(getActivity(), msg);
    }

    /**
     * callback on successful sign in: remembers the username and notifies the host
     */
    @Override
    public void hideProgress() {
        // shouldRememberUsername always returns true here. The saved name is read from
        // ApiManager's auth response rather than from the field, and restoreUsername reads it back
        // under the same preference key.
        if (shouldRememberUsername()) {
            PreferenceHelper.putString(getActivity(), "com.garlavo.android.SHARE.PREFERENCES.USERNAME.REMEMBER", ApiManager.getInstance().getAuthResponse().getUsername());
        }
        loadingController.hideAll();
        if (navigator != null) {
            navigator.onLoading();
        }
    }

    @Override
    public void onProgressError(String message) {
        loadingController.hideAll();
        showServerError(message);
    }

    private void showServerError(String text) {
        // Falls back to the generic server-unavailable text when the presenter supplies a null or
        // empty message.
        if (TextUtils.isEmpty(text)) {
            text = ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.serverisnotavailable");
        }
        DialogHelper.showMessage(getActivity(), text);
    }


    /**
     * clear the error message if shown
     */
    public void clearError(TextInputLayout layout) {
        if (layout != null) {
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }

    /**
     * restore the username if available
     */
    public void restoreUsername() {
        // The saved username is the default. A username passed in the fragment arguments overrides
        // it, even when the argument's value is empty, and in that case the field stays blank.
        String username = PreferenceHelper.getString(getActivity(), "com.garlavo.android.SHARE.PREFERENCES.USERNAME.REMEMBER");
        if (getArguments() != null && getArguments().containsKey("com.garlavo.app.core.intent.extra.EXTRA_ACCOUNT_DEFAULT_USERNAME")) {
            username = getArguments().getString("com.garlavo.app.core.intent.extra.EXTRA_ACCOUNT_DEFAULT_USERNAME");
        }
        if (!TextUtils.isEmpty(username)) {
            ViewHelper.setText(usernameField, username);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so getView() still returns the view the keyboard is attached to.
        DialogHelper.hideKeyboard(getContext(), getView());
        if (presenter != null) {
            // Destroying and nulling the presenter means a later signIn builds a fresh one rather
            // than reusing one tied to a destroyed view.
            presenter.destroy();
            presenter = null;
        }
        super.onDestroyView();
    }

}
