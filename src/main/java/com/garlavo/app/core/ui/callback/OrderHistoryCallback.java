/*
 * Error callback that receives the two order history responses, pay-per-view orders and
 * subscriptions, as separate calls.
 */
package com.garlavo.app.core.ui.callback;

import com.garlavo.services.response.NLSPayPerViewOrdersResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;

public interface OrderHistoryCallback extends ErrorCallback{
    void onPayPerViewOrders(NLSPayPerViewOrdersResponse response);
    void onSubscriptions(NLSSubscriptionsResponse response);
}
