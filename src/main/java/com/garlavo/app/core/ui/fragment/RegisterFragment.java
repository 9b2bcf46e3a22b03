/*
 * Builds a new-account form of name, email, password, confirmation and birth date, checks it, and
 * sends it through a registration presenter. Leaving the email field checks it and asks the
 * presenter to check the username. A submit via the button or the keyboard's done action calls
 * buildRegistration, which returns a request only when every check passes; the request then goes
 * to RegistrationPresenter.register. When onUserLoaded receives the request, it is kept in
 * pendingRequest and passed to an ActivationPresenter for code verification. hideProgress hands
 * the pending request to the host's ErrorCallback. Both presenters are released in onDestroyView.
 */
package com.garlavo.app.core.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.callback.ErrorCallback;
import com.garlavo.app.core.helper.DialogHelper;
import com.garlavo.app.core.helper.ViewHelper;
import com.garlavo.app.core.presenter.ActivationPresenter;
import com.garlavo.app.core.presenter.RegistrationPresenter;
import com.garlavo.app.core.ui.callback.LoginCallback;
import com.garlavo.app.core.ui.callback.ProgressCallback;
import com.garlavo.app.core.ui.widget.LoadingViewController;
import com.garlavo.cipher.ConfigValues;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.services.request2.RegistrationRequest2;

import java.util.Calendar;

/**
 * This class of fragment is used to create a new user account with the service.
 */
public class RegisterFragment extends BaseTrackingFragment implements
        View.OnClickListener, TextView.OnEditorActionListener,
        LoginCallback, ProgressCallback {

    private EditText firstNameField;
    private TextInputLayout firstNamePanel;

    private EditText lastNameField;
    private TextInputLayout lastNamePanel;

    private EditText emailField;
    private TextInputLayout emailPanel;

    private EditText passwordField;
    private TextInputLayout passwordPanel;

    private EditText confirmPasswordField;
    private TextInputLayout confirmPasswordPanel;

    /**
     * The three birth-date fields are not typed into: they are filled by the date picker through
     * dateSetListener and hold a 1-based month, the day of the month and the full year as text.
     */
    private EditText birthMonthField;
    private TextInputLayout birthMonthPanel;

    private EditText birthDayField;
    private TextInputLayout birthDayPanel;

    private EditText birthYearField;
    private TextInputLayout birthYearPanel;

    /**
     * Either checkbox may be missing from the layout; buildRegistration treats a missing terms box
     * as accepted and a missing news box as not opted in.
     */
    private CheckBox termsCheckBox;
    private CheckBox newsCheckBox;

    private TextView createAccountButton;

    /**
     * Recreated in every onViewCreated and destroyed in onDestroyView; it handles both register
     * and checkUsername.
     */
    private RegistrationPresenter registerPresenter;

    /**
     * Created lazily the first time onUserLoaded needs verification, and set to null after being
     * destroyed so the next view creates a new one.
     */
    private ActivationPresenter registerSubmitPresenter;

    /**
     * Host implementation of ErrorCallback, which receives the finished request; it can be null,
     * so each use is checked.
     */
    private ErrorCallback registerListener;

    private LoadingViewController progressIndicator;

    /**
     * The request waiting for verification; it is set in onUserLoaded and later passed to the host
     * in hideProgress.
     */
    private RegistrationRequest2 pendingRequest;

    public static RegisterFragment newInstance(Bundle args) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host lookup happens at attach time, before any presenter callback can need the
        // listener.
        registerListener = findHost(ErrorCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_account_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initViews, because the email focus listener registered
        // there calls registerPresenter.checkUsername.
        this.registerPresenter = new RegistrationPresenter(this);
        initViews();
    }

    private void initViews() {
        // Uses getView, so it is valid only after onCreateView has returned, which is why it is
        // called from onViewCreated.
        View mainView = getView();

        progressIndicator = new LoadingViewController(this);
        
        firstNameField = (EditText) mainView.findViewById(AppResources.Id.register_userfirstname);
        ViewHelper.setOnEditorAction(firstNameField, this);

        firstNamePanel = (TextInputLayout) mainView.findViewById(AppResources.Id.register_userfirstname_panel);
        ViewHelper.setHint(firstNamePanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.firstname"));

        lastNameField = (EditText) mainView.findViewById(AppResources.Id.register_userlastname);
        ViewHelper.setOnEditorAction(lastNameField, this);

        lastNamePanel = (TextInputLayout) mainView.findViewById(AppResources.Id.register_userlastname_panel);
        ViewHelper.setHint(lastNamePanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.lastname"));

        emailField = (EditText) mainView.findViewById(AppResources.Id.register_username);
        ViewHelper.setOnEditorAction(emailField, this);
        ViewHelper.setOnFocusChange(emailField, usernameFocusListener);

        emailPanel = (TextInputLayout) mainView.findViewById(AppResources.Id.register_username_panel);
        ViewHelper.setHint(emailPanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.emailaddress"));

        passwordField = (EditText) mainView.findViewById(AppResources.Id.register_userpwd);
        ViewHelper.setOnEditorAction(passwordField, this);

        passwordPanel = (TextInputLayout) mainView.findViewById(AppResources.Id.register_userpwd_panel);
        ViewHelper.setHint(passwordPanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.password"));

        confirmPasswordField = (EditText) mainView.findViewById(AppResources.Id.register_userconfirmpwd);
        ViewHelper.setOnEditorAction(confirmPasswordField, this);

        confirmPasswordPanel = (TextInputLayout) mainView.findViewById(AppResources.Id.register_userconfirmpwd_panel);
        ViewHelper.setHint(confirmPasswordPanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.confirmpassword"));

        TextView birthView = (TextView) mainView.findViewById(AppResources.Id.date_birth);
        ViewHelper.setText(birthView, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.dateofbirth"));

        birthMonthField = (EditText) mainView.findViewById(AppResources.Id.date_birth_month);
        ViewHelper.setOnClick(birthMonthField, this);
        // With focus in touch mode disabled, a tap goes to onClick and opens the date picker
        // instead of showing the keyboard.
        ViewHelper.setFocusableInTouchMode(birthMonthField, false);

        birthMonthPanel = (TextInputLayout) mainView.findViewById(AppResources.Id.date_birth_month_panel);
        ViewHelper.setHint(birthMonthPanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.month"));

        birthDayField = (EditText) mainView.findViewById(AppResources.Id.date_birth_day);
        ViewHelper.setOnClick(birthDayField, this);
        ViewHelper.setFocusableInTouchMode(birthDayField, false);

        birthDayPanel = (TextInputLayout) mainView.findViewById(AppResources.Id.date_birth_day_panel);
        ViewHelper.setHint(birthDayPanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.day"));

        birthYearField = (EditText) mainView.findViewById(AppResources.Id.date_birth_year);
        ViewHelper.setOnClick(birthYearField, this);
        ViewHelper.setFocusableInTouchMode(birthYearField, false);

        birthYearPanel = (TextInputLayout) mainView.findViewById(AppResources.Id.date_birth_year_panel);
        ViewHelper.setHint(birthYearPanel,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.year"));

        termsCheckBox = (CheckBox) mainView.findViewById(AppResources.Id.agree_terms_of_use_checkbox);
        newsCheckBox = (CheckBox) mainView.findViewById(AppResources.Id.keep_up_date_checkbox);

        ViewHelper.setText((TextView) mainView.findViewById(AppResources.Id.keep_up_date_textview),
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.authentication.keepmeuptodate"));
        ViewHelper.setText((TextView) mainView.findViewById(AppResources.Id.agree_terms_of_use_textview),
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.authentication.readandaggreetotou"));

        createAccountButton = (TextView) mainView.findViewById(AppResources.Id.creat_account_button);
        ViewHelper.setText(createAccountButton,
                ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.register"));
        ViewHelper.setOnClick(createAccountButton, this);

        TextView termsOfUse = (TextView) mainView.findViewById(AppResources.Id.terms_of_use_textview);
        ViewHelper.setOnClick(termsOfUse, this);
        String linkText = ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.tos");
        // The link text is underlined only when the localization lookup returns a value; otherwise
        // the view keeps its layout text.
        if (linkText != null) {
            SpannableString content = new SpannableString(linkText);
            // The underline spans the whole string, from 0 to linkText.length(); for a
            // 12-character label this covers indexes 0 to 11.
            content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
            ViewHelper.setText(termsOfUse, content);
        }
    }

    /**
     * All errors are cleared first. The checks then run in order: first name, last name, email
     * present, email format, password present, password rule, terms accepted, confirmation match,
     * and age. Only the first failure sets an error, and in that case null is returned. A non-null
     * result is a fully filled request ready for register.
     */
    public RegistrationRequest2 buildRegistration() {
        RegistrationRequest2 data = null;
        // Hiding the keyboard through firstNameField works because the call only needs a view from
        // the same window.
        DialogHelper.hideKeyboard(getActivity(), firstNameField);
        clearErrors();

        String firstName = ViewHelper.getText(firstNameField);
        String lastName = ViewHelper.getText(lastNameField);

        String username = ViewHelper.getText(emailField);

        String password = ViewHelper.getText(passwordField);
        String cPassword = ViewHelper.getText(confirmPasswordField);

        String dateDay = ViewHelper.getText(birthDayField);
        String dateMonth = ViewHelper.getText(birthMonthField);
        String dateYear = ViewHelper.getText(birthYearField);

        if (!validateNotEmpty(firstName, firstNamePanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.firstnameempty"))) {
            if (!validateNotEmpty(lastName, lastNamePanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.lastnameempty"))) {
                if (!validateNotEmpty(username, emailPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailempty.devicelinking"))) {
                    if (!validateNotEmpty(username, emailPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailempty.devicelinking"))) {
                        if (!isValidEmail(username)) {
                            ViewHelper.setError(emailPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailinvalid.devicelinking"));
                        } else if (!validateNotEmpty(password, passwordPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.passwordempty"))) {
                            if (!isValidPassword(password)) {
                                ViewHelper.setError(passwordPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.password"));
                            } else {
                                if (termsCheckBox != null && !termsCheckBox.isChecked()) {
                                    showError2(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.notagreetos"));
                                } else {
                                    if (!TextUtils.equals(password, cPassword)) {
                                        ViewHelper.setError(confirmPasswordPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.reg.passwordnotmatch"));
                                    } else {
                                        // The birth fields hold digits written by dateSetListener.
                                        // A month below 1 is treated by isOldEnough as not old
                                        // enough.
                                        int year = ConfigValues.parseInt(dateYear);
                                        int date = ConfigValues.parseInt(dateDay);
                                        int month = ConfigValues.parseInt(dateMonth);

                                        if (!isOldEnough(year, month, date)) {
                                            // Turning the error on explicitly makes sure the month
                                            // panel shows the age error, since clearErrors turned
                                            // it off.
                                            if (birthMonthPanel != null) {
                                                birthMonthPanel.setErrorEnabled(true);
                                            }
                                            ViewHelper.setError(birthMonthPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.core.register.failedage"));
                                        } else {
                                            data = new RegistrationRequest2();
                                            // Only the username is trimmed; the names and the
                                            // password are sent exactly as typed.
                                            data.setUsername(username.trim());
                                            data.setFirstName(firstName);
                                            data.setLastName(lastName);
                                            data.setDobDate(date);
                                            data.setDobMonth(month);
                                            data.setDobYear(year);
                                            data.setPassword(password);

                                            // The news opt-in is set to "true" only when the box
                                            // exists and is checked; otherwise the request keeps
                                            // its default value.
                                            if (newsCheckBox != null && newsCheckBox.isChecked()) {
                                                data.setOptInNews(Boolean.TRUE.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns true when the value is empty (and puts the error on the panel), so callers negate it
     * to continue. Unlike the ForgotPassword version, it does not clear the panel first;
     * buildRegistration has already done that through clearErrors.
     */
    public boolean validateNotEmpty(String value, TextInputLayout panel, String error) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(value)) {
            ViewHelper.setError(panel, error);
            isEmpty = true;
        }
        return isEmpty;
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password needs at least 6 characters and no space: "abcdef" passes, while "abcde" (5
     * characters) and "abc def" (contains a space) fail. Callers must make sure the value is not
     * null, which buildRegistration does through the empty check before it.
     */
    public boolean isValidPassword(String value) {
        return (value.length() >= 6 && !value.contains(" "));
    }

    /**
     * Age is the difference in years minus one when today's day of year is earlier than the birth
     * day of year. For example, in year N a birth date in year N-18 falling later in the year
     * gives 18 - 1 = 17, which is rejected. Ages of 18 and above pass, unless the birth year is
     * 1899 or earlier. A month below 1, as with an unset field, always fails.
     */
    public boolean isOldEnough(int year, int month, int date) {
        boolean iOldEnough = true;
        if (month >= 1) {
            Calendar bDate = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            // month is 1-based; Calendar months are 0-based.
            bDate.set(year, month - 1, date);
            int age = now.get(Calendar.YEAR) - bDate.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < bDate.get(Calendar.DAY_OF_YEAR)) {
                age -= 1;
            }

            if (age <= 17 || year <= 1899) {
                iOldEnough = false;
            }
        } else {
            iOldEnough = false;
        }
        return iOldEnough;
    }

    public void clearErrors() {
        clearError(firstNamePanel);
        clearError(lastNamePanel);
        clearError(passwordPanel);
        clearError(emailPanel);
        clearError(confirmPasswordPanel);
        clearError(birthDayPanel);
        clearError(birthYearPanel);
        clearError(birthMonthPanel);
    }


    @Override
    public void onClick(View v) {
        // The terms link opens the localized URL in any app that handles ACTION_VIEW. An empty URL
        // does nothing, and the case where no app can handle it is caught and only logged.
        if (AppResources.Id.terms_of_use_textview == v.getId()) {
            try {
                String url = ConfigManager.LocalizationTable.getValue("nl.service.tos");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (AppResources.Id.creat_account_button == v.getId()) {
            // The loading state and the register call happen only when buildRegistration returned
            // a request; on failure the field errors it set stay visible.
            RegistrationRequest2 request = buildRegistration();
            if (request != null) {
                progressIndicator.showContent();
                registerPresenter.register(request);
            }
        } else if (AppResources.Id.date_birth_month == v.getId() ||
                AppResources.Id.date_birth_day == v.getId() ||
                AppResources.Id.date_birth_year == v.getId()) {
            if (v != null) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date, and setMaxDate stops future dates from being
                // chosen; the choice is written back through dateSetListener.
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(v.getContext(), dateSetListener, year, month, day);
                mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePickerDialog.show();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next moves focus along the order first name, last name, email, password, confirm, month,
        // day, year, create button. Done submits the form as the button does. Any other action
        // returns false so the default handling applies.
        boolean result = true;
        if (EditorInfo.IME_ACTION_NEXT == actionId) {
            if (v.getId() == AppResources.Id.register_userfirstname) {
                ViewHelper.requestFocus(lastNameField);
            } else if (v.getId() == AppResources.Id.register_userlastname) {
                ViewHelper.requestFocus(emailField);
            } else if (v.getId() == AppResources.Id.register_username) {
                ViewHelper.requestFocus(passwordField);
            } else if (v.getId() == AppResources.Id.register_userpwd) {
                ViewHelper.requestFocus(confirmPasswordField);
            } else if (v.getId() == AppResources.Id.register_userconfirmpwd) {
                ViewHelper.requestFocus(birthMonthField);
            } else if (v.getId() == AppResources.Id.date_birth_month) {
                ViewHelper.requestFocus(birthDayField);
            } else if (v.getId() == AppResources.Id.date_birth_day) {
                ViewHelper.requestFocus(birthYearField);
            } else if (v.getId() == AppResources.Id.date_birth_year) {
                ViewHelper.requestFocus(createAccountButton);
            }
        } else if (EditorInfo.IME_ACTION_DONE == actionId) {
            RegistrationRequest2 request = buildRegistration();
            if (request != null) {
                progressIndicator.showContent();
                registerPresenter.register(request);
            }
        } else {
            result = false;
        }
        return result;
    }

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is 0-based, so 1 is added: March arrives as 2 and is stored as
            // "3", which matches the 1-based month isOldEnough expects.
            ViewHelper.setText(birthMonthField, Integer.toString(monthOfYear + 1));
            ViewHelper.setText(birthYearField, Integer.toString(year));
            ViewHelper.setText(birthDayField, Integer.toString(dayOfMonth));
        }
    };

    private final View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only when focus leaves the email field. An empty value first gets the empty
            // error, which the format error then replaces, since an empty string does not match
            // the pattern. checkUsername is called whatever the result of these checks.
            if (!hasFocus) {
                if (v.getId() == AppResources.Id.register_username) {
                    if (emailField != null) {
                        String text = ViewHelper.getText(emailField);
                        if (TextUtils.isEmpty(text)) {
                            ViewHelper.setError(emailPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailempty.devicelinking"));
                        }
                        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                            ViewHelper.setError(emailPanel, ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.validate.emailinvalid.devicelinking"));
                        }
                        registerPresenter.checkUsername(text);
                    }
                }
            }
        }
    };

    @Override
    public void onSignInResult(String result, String response) {
        // The response text is shown directly as the email panel error; a null response clears the
        // error text.
        emailPanel.setError(response);
    }


    @Override
    public void onUserLoaded(RegistrationRequest2 request) {
        // When verification is needed, the request is stored before verifyCode so that
        // hideProgress can hand it to the host later. Otherwise the loading state is hidden and
        // the request goes straight to the host.
        if (requiresVerification()) {
            this.pendingRequest = request;
            if (registerSubmitPresenter == null) {
                registerSubmitPresenter = new ActivationPresenter(this);
            }
            registerSubmitPresenter.verifyCode(request.getUsername(), request.getPassword());
        } else {
            progressIndicator.hideAll();
            if (registerListener != null) {
                registerListener.onError(request);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        progressIndicator.hideAll();
        showError2(message);
    }

    @Override
    public void showError(Throwable throwable) {
        progressIndicator.hideAll();
        showError2(null);
    }

    @Override
    public void showError(String message) {
        progressIndicator.hideAll();
        showError2(message);
    }

    /**
     * A null or empty message falls back to the localized server-unavailable text before the
     * dialog is shown.
     */
    private void showError2(String message) {
        if (TextUtils.isEmpty(message)) {
            message = ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.serverisnotavailable");
        }
        DialogHelper.showMessage(getActivity(), message);
    }

    public void clearError(TextInputLayout panel) {
        if (panel != null) {
            panel.setErrorEnabled(false);
            panel.setError(null);
        }
    }

    /**
     * Public and non-final, so a subclass can override it to return false and skip verification in
     * onUserLoaded.
     */
    public boolean requiresVerification() {
        return true;
    }

    @Override
    public void hideProgress() {
        progressIndicator.hideAll();
        if (registerListener != null) {
            // Passes pendingRequest, which is still null if onUserLoaded has not stored one.
            registerListener.onError(pendingRequest);
        }
    }

    @Override
    public void onProgressError(String message) {
        progressIndicator.hideAll();
        // The incoming message is not shown; the generic server-unavailable text is used instead.
        showError2(null);
    }

    @Override
    public void onDestroyView() {
        if (registerSubmitPresenter != null) {
            registerSubmitPresenter.destroy();
            // The field is set to null after destroy so that onUserLoaded on a later view creates
            // a fresh ActivationPresenter instead of reusing the destroyed one.
            registerSubmitPresenter = null;
        }
        if (registerPresenter != null) {
            registerPresenter.destroy();
        }
        // The keyboard is hidden while getView still returns the view, which is why this comes
        // before super.onDestroyView.
        DialogHelper.hideKeyboard(getActivity(), getView());
        super.onDestroyView();
    }
}
