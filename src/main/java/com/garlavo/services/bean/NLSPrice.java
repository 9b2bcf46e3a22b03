/*
 * Holds a price for one region, with currency, amount and period amounts kept as strings. The
 * display fields sit beside the raw amounts, and nothing here parses or formats either.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPrice implements Serializable {

    private static final long serialVersionUID = -5258324217197611029L;

    private String region;
    private String currency;
    private String amount;
    private String display;
    private String periodAmount;
    private String periodDisplay;

    public String getRegion() {
        return region;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getDisplay() {
        return display;
    }

    public String getPeriodAmount() {
        return periodAmount;
    }

    public String getPeriodDisplay() {
        return periodDisplay;
    }
}
