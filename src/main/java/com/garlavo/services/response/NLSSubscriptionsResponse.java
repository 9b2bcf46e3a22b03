/*
 * Carries a subscription reply: current subscriptions, future ones and a separate MVPD
 * subscription object, each returned as stored. It also reports whether the reply's code marks the
 * user as having no access.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSMvpdSubs;
import com.garlavo.services.bean.NLSSubscription;

import java.util.List;

public class NLSSubscriptionsResponse extends ServiceResponse {

    private List<NLSSubscription> subs;
    private List<NLSSubscription> futureSubs;
    private NLSMvpdSubs mvpdSubs;

    /**
     * Compares the inherited code with "noaccess". A null code gives false, because
     * TextUtils.equals is null-safe.
     */
    public boolean isNoAccess() {
        return TextUtils.equals(getCode(), "noaccess");
    }

    public List<NLSSubscription> getSubs() {
        return subs;
    }

    public List<NLSSubscription> getFutureSubs() {
        return futureSubs;
    }

    public NLSMvpdSubs getMvpdSubs() {
        return mvpdSubs;
    }

}
