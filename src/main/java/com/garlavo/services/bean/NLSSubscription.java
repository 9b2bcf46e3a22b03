/*
 * Holds one account subscription as a read-only name and billed date; with no setter or
 * constructor, the values arrive only through whatever fills the private fields, and read as null
 * otherwise.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * One subscription of the account (/account/subscriptions). billedDate is kept as sent, in the
 * form yyyy-MM-dd.
 */
public class NLSSubscription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String billedDate;

    public String getName() {
        return name;
    }

    public String getBilledDate() {
        return billedDate;
    }
}
