/*
 * Describes a free-trial offer: its type, bill and through dates as unparsed strings, and a day
 * count that defaults to 0.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSFreeTrial implements Serializable {

    private static final long serialVersionUID = 3952430993840026018L;
    /**
     * These are named type values, but type is a plain String, so nothing here restricts it to
     * them.
     */
    public static final String TYPE_FIXED = "FIXED";
    public static final String TYPE_DELAYED = "DELAYED";

    private String type;
    private String billDate;
    private String thruDate;
    private int days;

    public String getType() {
        return type;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getThruDate() {
        return thruDate;
    }

    public int getDays() {
        return days;
    }
}
