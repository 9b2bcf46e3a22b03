/*
 * Read-only order record. purchaseDate stays as text, so callers must parse it themselves, and
 * active is false unless it was set.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * One pay-per-view order of the account (/account/videos). purchaseDate is kept as sent, in the
 * form yyyy-MM-dd'T'HH:mm:ss.SSS.
 */
public class NLSOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private boolean active;
    private String purchaseDate;

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }
}
