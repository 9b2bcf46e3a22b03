/*
 * Unlinks a device at /prefupdate/unlinkdevice and parses the reply into an
 * NLSDeviceUnlinkResponse. The request sends either the link token alone or the device id with its
 * type, chosen by the useLinkToken flag.
 */
package com.garlavo.services.request2;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that unlinks a device, either by link token or by device id and type.
 */
public class UnlinkDeviceRequest extends FormRequest {

    private String deviceId;
    /**
     * Defaults to "8", the same default LinkDeviceRequest uses.
     */
    private String deviceType = "8";
    private String linkToken;

    private boolean useLinkToken;

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    public UnlinkDeviceRequest(String linkToken) {
        this.linkToken = linkToken;
        // The token constructor sets the flag, so getParams2 sends linktoken and leaves deviceid
        // and devicetype out.
        this.useLinkToken = true;
    }

    @Override
    public String getPath() {
        return "/prefupdate/unlinkdevice";
    }

    public NLSDeviceUnlinkResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSDeviceUnlinkResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        Map<String, String> params2 = new HashMap<String, String>();
        if (useLinkToken) {
            // The token is put even if null; neither branch makes an emptiness check.
            params2.put("linktoken", linkToken);
        } else {
            params2.put("deviceid", deviceId);
            params2.put("devicetype", deviceType);
        }
        return params2;
    }
}
