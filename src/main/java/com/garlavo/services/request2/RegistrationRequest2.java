/*
 * A registration request whose overridden members all forward to RegistrationRequest without
 * change. Path, parameters and the account getters and setters therefore behave exactly as in the
 * parent. The one real difference is parse, which turns the response text into an
 * NLSRegistrationResponse through ResponseParser.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSRegistrationResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

public class RegistrationRequest2 extends RegistrationRequest{

    @Override
    public String getPath() {
        return super.getPath();
    }

    @Override
    public void setDobYear(int dobYear) {
        super.setDobYear(dobYear);
    }

    @Override
    public void setDobMonth(int dobMonth) {
        super.setDobMonth(dobMonth);
    }

    @Override
    public void setUsername(String username) {
        super.setUsername(username);
    }

    @Override
    public void setDobDate(int dobDate) {
        super.setDobDate(dobDate);
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }

    @Override
    public void setFirstName(String firstName) {
        super.setFirstName(firstName);
    }

    @Override
    public void setLastName(String lastName) {
        super.setLastName(lastName);
    }

    @Override
    public void setOptInNews(String optInNews) {
        super.setOptInNews(optInNews);
    }

    @Override
    public String getUsername() {
        return super.getUsername();
    }

    @Override
    public String getPassword() {
        return super.getPassword();
    }

    @Override
    public String getEmail() {
        return super.getEmail();
    }

    /**
     * Declared with the raw Map type, yet it returns the parent's map unchanged.
     */
    @Override
    public Map getParams2() {
        return super.getParams2();
    }

    /**
     * Only this method and parseRegistrationResponse add behaviour; every other override in the
     * class just calls super.
     */
    @Override
    public ServiceResponse parse(String content) throws ParseException2 {
        return parseRegistrationResponse(content);
    }

    public NLSRegistrationResponse parseRegistrationResponse(String content) throws ParseException2 {
        return ResponseParser.parse(content, NLSRegistrationResponse.class);
    }
}
