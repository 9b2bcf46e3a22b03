/*
 * Interprets a total-cost quote. Each getter reads its value by key from the underlying reply
 * through the inherited getString and getBoolean, not from this class's own fields. The reply
 * counts as successful only when its code is "totalcost", and its message is looked up under the
 * "totalcost" group.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSTotalCostResponse extends NLSAbsCodeResponse {

    private String cost;

    private String discount;

    private String promoname;

    private boolean recurring;

    private String tax;

    private String total;

    private String currency;

    /**
     * Values come back as strings exactly as the reply holds them; no parsing or currency
     * formatting happens here.
     */
    public String getCost() {
        return getString("cost");
    }

    public String getDiscount() {
        return getString("discount");
    }

    public String getPromoname() {
        return getString("promoname");
    }

    public boolean isRecurring() {
        return getBoolean("recurring");
    }

    public String getTax() {
        return getString("tax");
    }

    public String getTotal() {
        return getString("total");
    }

    public String getCurrency() {
        return getString("currency");
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "totalcost");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getMessage("totalcost", getCode());
    }
}
