/*
 * Reads session status from the underlying reply by key, with no fields of its own: the current
 * date, whether the user is logged in, the user id, and whether the subscription has expired.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;

public class NLSSessionCheckResponse extends ServiceResponse {

    public String getCurrentDate() {
        return getString("currentDate");
    }

    public boolean isLoggedIn(){
        return getBoolean("isLoggedIn");
    }

    public String getUid(){
        return getString("uid");
    }

    public boolean isSubExpired(){
        return getBoolean("subExpired");
    }
}
