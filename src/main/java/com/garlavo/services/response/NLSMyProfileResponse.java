/*
 * Wraps the user's profile reply: locales, password, postal address fields and profile attributes.
 * Success is judged from the code, and messages come from the "myprofile" key group. It is
 * Serializable, so a loaded profile can be stored or passed on as a whole.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.common.parser.annotation.JsonField;
import com.garlavo.services.bean.NLSProfileAttribute;
import com.garlavo.services.bean.NLSProfileLocale;
import com.garlavo.services.util.ServiceUtils;

import java.io.Serializable;
import java.util.List;

public class NLSMyProfileResponse extends NLSAbsCodeResponse implements Serializable {

    /**
     * A fixed id keeps stored profiles readable as long as the class stays serialization
     * compatible.
     */
    private static final long serialVersionUID = 4019005770435446698L;

    private List<NLSProfileLocale> locales;

    /**
     * In Java this annotation covers every field declared on the next line, from password through
     * country.
     */
    @JsonField(alternates = "contactAddress")
    private String password, address1, address2, city, state, zip, country;

    private List<NLSProfileAttribute> attributes;

    public List<NLSProfileLocale> getLocales() {
        return locales;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public List<NLSProfileAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public boolean isSuccess() {
        // Success is the inverse of one failure code: any code but "noaccess" counts as success,
        // including a null code, since TextUtils.equals("noaccess", null) is false.
        return !TextUtils.equals("noaccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("myprofile", getCode());
    }

}
