/*
 * Collects sign-up details, from names and birth date to billing, contact and card data, and sends
 * them to /register as form parameters. It is abstract and package-private, so only subclasses in
 * this package use it. getParams2 includes a string only when it is non-empty and a number only
 * when it lies in its allowed range, so unset fields never reach the map. A token is required, as
 * FormRequest defaults.
 */
package com.garlavo.services.request2;

import android.text.TextUtils;

import com.garlavo.services.ServiceResponse;

import java.util.HashMap;
import java.util.Map;

abstract class RegistrationRequest<T extends ServiceResponse> extends FormRequest<T> {

    private String username;
    private String password;
    private String email;
    private String firstName;
    private String lastName;
    private String locale;
    /**
     * -1 marks an unset birth part, and getParams2 drops any value below 1.
     */
    private int dobYear = -1;
    private int dobMonth = -1;
    private int dobDate = -1;
    private String optInNews;
    private String referrer;
    private String billingAddress1;
    private String billingAddress2;
    private String billingCity;
    private String billingState;
    private String billingZip;
    private String billingCountry;
    private String contactAddress1;
    private String contactAddress2;
    private String contactCity;
    private String contactState;
    private String contactZip;
    private String contactCountry;
    private String phone;
    private String cardNumber;
    /**
     * Card expiry uses the same -1 default and the same positive checks as the birth date.
     */
    private int cardExpYear = -1;
    private int cardExpMonth = -1;
    private String cardHolder;
    private String cardType;
    private String cardSecurityCode;
    private String optInInfo;

    /**
     * @return The username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Specify the username.
     *
     * @param value The username.
     */
    public void setUsername(String value) {
        username = value;
    }

    /**
     * @return The password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Specify the password.
     *
     * @param value The password.
     */
    public void setPassword(String value) {
        password = value;
    }

    /**
     * @return The email address.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Specify the first name.
     *
     * @param value The first name.
     */
    public void setFirstName(String value) {
        firstName = value;
    }

    /**
     * Specify the last name.
     *
     * @param value The last name.
     */
    public void setLastName(String value) {
        lastName = value;
    }

    /**
     * Specify the birth year.
     *
     * @param value The birth year.
     */
    public void setDobYear(int value) {
        // Any positive year is accepted; 0 or below keeps dobyear out of the parameters.
        dobYear = value;
    }

    /**
     * Specify the birth month.
     *
     * @param value The birth month.
     */
    public void setDobMonth(int value) {
        // Values outside 1..12 are stored as given but left out of the parameters.
        dobMonth = value;
    }

    /**
     * Specify the birth date.
     *
     * @param value The birth date.
     */
    public void setDobDate(int value) {
        // Values outside 1..31 are stored but not sent.
        dobDate = value;
    }

    /**
     * Specify whether the user wants to receive news emails.
     *
     * @param value The opt-in value.
     */
    public void setOptInNews(String value) {
        // Sent verbatim under optinnews when non-empty; no format is imposed here.
        optInNews = value;
    }

    @Override
    public String getPath() {
        return "/register";
    }

    @Override
    public Map<String, String> getParams2() {
        // Keys are lower case, with underscores only for the billing and contact fields; for
        // example, billingZip goes under billing_zip.
        Map<String, String> map = new HashMap<String, String>();

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the key out.
        if (!TextUtils.isEmpty(username)) {
            map.put("username", username);
        }

        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }

        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }

        if (!TextUtils.isEmpty(firstName)) {
            map.put("firstname", firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            map.put("lastname", lastName);
        }

        if (!TextUtils.isEmpty(locale)) {
            map.put("locale", locale);
        }

        // Each birth part is checked on its own. Month 13 with year 1990 sends dobyear=1990 but no
        // dobmonth.
        if (dobYear > 0) {
            map.put("dobyear", String.valueOf(dobYear));
        }

        if (dobMonth > 0 && dobMonth <= 12) {
            map.put("dobmonth", String.valueOf(dobMonth));
        }

        // 31 is the upper bound for every month, and 0 or 32 leaves dobdate out.
        if (dobDate > 0 && dobDate <= 31) {
            map.put("dobdate", String.valueOf(dobDate));
        }

        if (!TextUtils.isEmpty(referrer)) {
            map.put("referrer", referrer);
        }

        if (!TextUtils.isEmpty(billingAddress1)) {
            map.put("billing_address1", billingAddress1);
        }

        if (!TextUtils.isEmpty(billingAddress2)) {
            map.put("billing_address2", billingAddress2);
        }

        if (!TextUtils.isEmpty(billingCity)) {
            map.put("billing_city", billingCity);
        }

        if (!TextUtils.isEmpty(billingState)) {
            map.put("billing_state", billingState);
        }

        if (!TextUtils.isEmpty(billingZip)) {
            map.put("billing_zip", billingZip);
        }

        if (!TextUtils.isEmpty(billingCountry)) {
            map.put("billing_country", billingCountry);
        }

        if (!TextUtils.isEmpty(contactAddress1)) {
            map.put("contact_address1", contactAddress1);
        }

        if (!TextUtils.isEmpty(contactAddress2)) {
            map.put("contact_address2", contactAddress2);
        }

        if (!TextUtils.isEmpty(contactCity)) {
            map.put("contact_city", contactCity);
        }

        if (!TextUtils.isEmpty(contactState)) {
            map.put("contact_state", contactState);
        }

        if (!TextUtils.isEmpty(contactZip)) {
            map.put("contact_zip", contactZip);
        }

        if (!TextUtils.isEmpty(contactCountry)) {
            map.put("contact_country", contactCountry);
        }

        if (!TextUtils.isEmpty(phone)) {
            map.put("phone", phone);
        }

        if (!TextUtils.isEmpty(cardNumber)) {
            map.put("cardnumber", cardNumber);
        }

        // Card expiry follows the same pattern: a cardExpYear of 0 is dropped, while a
        // cardExpMonth of 12 is kept.
        if (cardExpYear > 0) {
            map.put("cardexpyear", String.valueOf(cardExpYear));
        }

        if (cardExpMonth > 0 && cardExpMonth <= 12) {
            map.put("cardexpmonth", String.valueOf(cardExpMonth));
        }

        if (!TextUtils.isEmpty(cardHolder)) {
            map.put("cardholder", cardHolder);
        }

        if (!TextUtils.isEmpty(cardType)) {
            map.put("cardtype", cardType);
        }

        // The security code goes under the short key cardsc.
        if (!TextUtils.isEmpty(cardSecurityCode)) {
            map.put("cardsc", cardSecurityCode);
        }

        if (!TextUtils.isEmpty(optInNews)) {
            map.put("optinnews", optInNews);
        }

        if (!TextUtils.isEmpty(optInInfo)) {
            map.put("optininfo", optInInfo);
        }

        // A new map is returned on every call, so later setter calls affect only maps built
        // afterwards.
        return map;
    }
}
