/*
 * Volley error carrying geo-blocking details; it reports the fixed blackout message when details
 * exist, otherwise Volley's own message.
 */
package com.garlavo.app.core.network;

import com.android.volley.VolleyError;
import com.garlavo.services.bean.NLSFailedgeoInfo;

public class GeoBlackoutError extends VolleyError {

    private NLSFailedgeoInfo geoInfo;

    public GeoBlackoutError(NLSFailedgeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }

    @Override
    public String getMessage() {
        return this.geoInfo != null ? "App Geo Blackout." : super.getMessage();
    }
}
