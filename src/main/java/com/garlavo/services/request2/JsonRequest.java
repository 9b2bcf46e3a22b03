/*
 * Marks a form request as needing login and adds format=json before FormRequest merges in the
 * subclass parameters.
 */
package com.garlavo.services.request2;

import com.garlavo.services.ServiceResponse;

import java.util.Map;

public abstract class JsonRequest<T extends ServiceResponse> extends FormRequest<T> {

    @Override
    public boolean needsLogin() {
        return true;
    }

    @Override
    public Map<String, String> getParams() {
        putParam("format", "json");
        return super.getParams();
    }
}
