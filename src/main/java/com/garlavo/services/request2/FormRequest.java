/*
 * Base for form-style requests. getParams takes the subclass map from getParams2, passes it to the
 * inherited putAllParams unless it is null, and then returns the base getParams result. A token is
 * required unless a subclass overrides isTokenRequired.
 */
package com.garlavo.services.request2;

import com.garlavo.services.BaseRequest;
import com.garlavo.services.ServiceResponse;

import java.util.Map;

public abstract class FormRequest<T extends ServiceResponse> extends BaseRequest<T> {

    @Override
    public boolean isTokenRequired() {
        return true;
    }

    /**
     * @return The request-specific parameters, or null when there are none.
     */
    public abstract Map<String, String> getParams2();

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params2 = getParams2();
        if (params2 != null) {
            putAllParams(params2);
        }
        return super.getParams();
    }
}
