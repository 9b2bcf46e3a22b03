/*
 * Sends the given username as the only form parameter to the reset-password path and parses the
 * reply into NLSResetPasswordResponse.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * /sendresetpassword
 * 	parameters: username
 */

public class ResetPasswordRequest extends FormRequest{
    private String username;

    public ResetPasswordRequest(String username){
        this.username=username;
    }

    @Override
    public String getPath() {
        return "/sendresetpassword";
    }

    @Override
    public ServiceResponse parse(String content) throws ParseException2 {
        return parseResetPasswordResponse(content);
    }

    public NLSResetPasswordResponse parseResetPasswordResponse(String content) throws ParseException2 {
        return ResponseParser.parse(content,NLSResetPasswordResponse.class);
    }

    @Override
    public Map<String,String> getParams2(){
        // A new map is built on each call, and username is put in even when it is null or empty.
        Map<String,String> map=new HashMap<>();
        map.put("username",username);
        return map;
    }
}
