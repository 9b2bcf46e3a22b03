/*
 * Links the current device through /prefupdate/linkdevice, sending its id and type as form
 * parameters and parsing the reply into an NLSDeviceLinkResponse. The id is read once from
 * ServiceUtils when the request is constructed.
 */
package com.garlavo.services.request2;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that links this device to the account.
 */
public class LinkDeviceRequest extends FormRequest {

    private String deviceId;
    /**
     * Defaults to "8" and is sent as is unless setDeviceType replaces it before the parameters are
     * built.
     */
    private String deviceType = "8";
    private String deviceName;

    @Override
    public ServiceResponse parse(String response) throws ParseException2 {
        return parseResponse(response);
    }

    public LinkDeviceRequest(Context context) {
        this.deviceId = ServiceUtils.getDeviceId(context);
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String getPath() {
        return "/prefupdate/linkdevice";
    }

    public NLSDeviceLinkResponse parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, NLSDeviceLinkResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        Map<String, String> params2 = new HashMap<String, String>();
        // deviceid and devicetype are put even when null; only devicename is skipped when it is
        // empty.
        params2.put("deviceid", deviceId);
        params2.put("devicetype", deviceType);
        if (!TextUtils.isEmpty(deviceName)) {
            params2.put("devicename", deviceName);
        }
        return params2;
    }
}
