/*
 * Describes one purchasable offer, with a SKU, a name, a PPV flag, a recurring marker kept as a
 * String, an int period, and optional price and free-trial details; unset references stay null.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPurchaseModel implements Serializable {

    private static final long serialVersionUID = 3004558020640577152L;
    private String sku;
    private String name;
    private boolean isPPV;
    private String recurring;
    private int period;
    private NLSPrice price;
    private NLSFreeTrial freeTrial;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public boolean isPPV() {
        return isPPV;
    }

    public String getRecurring() {
        return recurring;
    }

    public int getPeriod() {
        return period;
    }

    public NLSPrice getPrice() {
        return price;
    }

    public NLSFreeTrial getFreeTrial() {
        return freeTrial;
    }

}
