/*
 * Read-only location record with four text fields and no setters. country and countryName are kept
 * as separate values, and any getter returns null for a field that was never set.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Where the service placed the user when it refused a call with the code "failedgeo". Sent in
 * the response under "geoInfo"; AppGeoActivity shows it and fills the blackout map URL with it.
 */
public class NLSFailedgeoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private String state;
    private String country;
    private String countryName;

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }
}
