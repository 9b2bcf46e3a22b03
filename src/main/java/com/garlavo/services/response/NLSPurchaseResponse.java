/*
 * Interprets a purchase reply through its result code and reads the order id, raw total and
 * display total from the reply by key. The user message is looked up under the "purchase" group.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSPurchaseResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        // Either code counts as success. TextUtils.equals is null-safe, so a missing code yields
        // false rather than throwing.
        return TextUtils.equals("registered", getCode()) || TextUtils.equals("subscribedsuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("purchase", getCode());
    }

    public String getOrderid() {
        return getString("orderid");
    }

    public String getOrdertotal() {
        return getString("ordertotal");
    }

    public String getOrderTotalDisplay() {
        return getString("orderTotalDisplay");
    }

}
