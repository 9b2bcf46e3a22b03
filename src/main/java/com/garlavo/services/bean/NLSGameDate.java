/*
 * Pairs a date string with a count kept as a String, both returned unparsed.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSGameDate implements Serializable {
    private static final long serialVersionUID = -6127036762629613240L;

    private String date;
    private String count;

    public String getDate() {
        return date;
    }

    public String getCount() {
        return count;
    }

}
