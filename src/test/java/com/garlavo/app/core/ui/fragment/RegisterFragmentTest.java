/*
 * Checks RegisterFragment.buildRegistration, which reads the sign-up form and returns a
 * RegistrationRequest2, or null when a check fails. setUp hosts the fragment in a plain
 * AppCompatActivity, fills every field with valid values, and ticks the terms box. The tests then
 * break one field at a time. Most errors are shown on the field's TextInputLayout panel;
 * unaccepted terms are reported in a dialog instead.
 */
package com.garlavo.app.core.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.AppResources;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.services.request2.RegistrationRequest2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegisterFragmentTest {

    private AppCompatActivity activity;
    private RegisterFragment fragment;

    @Before
    public void setUp() {
        AppComponent.ComponentRegistry.register("lib.manager.configuration", new ConfigManager());
        AppComponent.ComponentRegistry.initAll(RuntimeEnvironment.getApplication());
        // setup() takes the activity through creation to resume, and commitNow attaches the
        // fragment synchronously, so its views can be found right away.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new RegisterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Every value is chosen to pass: both passwords match and the birth date is in 1990.
        fill(AppResources.Id.register_userfirstname, "Sam");
        fill(AppResources.Id.register_userlastname, "Fan");
        fill(AppResources.Id.register_username, "sam@speedway.example");
        fill(AppResources.Id.register_userpwd, "racing1");
        fill(AppResources.Id.register_userconfirmpwd, "racing1");
        fill(AppResources.Id.date_birth_month, "12");
        fill(AppResources.Id.date_birth_day, "24");
        fill(AppResources.Id.date_birth_year, "1990");
        ((CheckBox) activity.findViewById(AppResources.Id.agree_terms_of_use_checkbox)).setChecked(true);
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error text shown on a field's panel, or null once it has been cleared.
     */
    private CharSequence error(int panel) {
        return ((TextInputLayout) activity.findViewById(panel)).getError();
    }

    @Test
    public void validFormGivesTheRequestWithItsOneBasedMonth() {
        RegistrationRequest2 request = fragment.buildRegistration();
        assertNotNull(request);
        // December entered as 12 comes back as "12", so the request carries the month one-based,
        // not as a zero-based Calendar month.
        assertEquals("12", request.getParams2().get("dobmonth"));
        assertEquals("1990", request.getParams2().get("dobyear"));
    }

    @Test
    public void invalidFormsAreRefusedOnTheirPanel() {
        fill(AppResources.Id.register_userfirstname, "");
        assertNull(fragment.buildRegistration());
        // Messages are compared with the table lookup, so the test holds whatever text the
        // configuration supplies.
        assertEquals(LocalizationLookup.getString("nl.validate.reg.firstnameempty"), error(AppResources.Id.register_userfirstname_panel));

        fill(AppResources.Id.register_userfirstname, "Sam");
        fill(AppResources.Id.register_userconfirmpwd, "racing2");
        assertNull(fragment.buildRegistration());
        // Fixing the first name clears its panel on the next build, so each build resets errors it
        // no longer finds.
        assertNull(error(AppResources.Id.register_userfirstname_panel));
        assertEquals(LocalizationLookup.getString("nl.validate.reg.passwordnotmatch"), error(AppResources.Id.register_userconfirmpwd_panel));

        fill(AppResources.Id.register_userconfirmpwd, "racing1");
        // With the year set to this year minus 17 and the date January 1, the age is 17 on any day
        // of the year; the age error lands on the month panel.
        fill(AppResources.Id.date_birth_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 17));
        fill(AppResources.Id.date_birth_month, "1");
        fill(AppResources.Id.date_birth_day, "1");
        assertNull(fragment.buildRegistration());
        assertEquals(LocalizationLookup.getString("nl.core.register.failedage"), error(AppResources.Id.date_birth_month_panel));

        fill(AppResources.Id.date_birth_year, "1990");
        ((CheckBox) activity.findViewById(AppResources.Id.agree_terms_of_use_checkbox)).setChecked(false);
        // Applies a layer at level 2 whose localization gives the terms message a known text, so
        // the dialog's text can be checked exactly.
        ConfigManager.getInstance().applyLayer(2, new ConfigManager.ConfigLayer.Parsed(
                "{\"localization\": {\"nl.validate.reg.notagreetos\": \"Please agree to the terms of use.\"}}"));
        assertNull(fragment.buildRegistration());
        // Unaccepted terms show a dialog; its text is read from the standard android.R.id.message
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please agree to the terms of use.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
