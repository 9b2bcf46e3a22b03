/*
 * Loads pay-per-view orders and subscriptions in parallel and forwards each result, error or
 * server message to an OrderHistoryCallback kept in its own field. pendingCount is set to 2 before
 * both requests start, and each handler method decrements it once, whether the call succeeds,
 * fails or returns a message. Both requests carry requestTag, so destroy clears the callback and
 * then lets the base class cancel them; any reply that still arrives is dropped by the null
 * checks.
 */
package com.garlavo.app.core.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.network.NetworkResponseHandler;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.ui.callback.OrderHistoryCallback;
import com.garlavo.services.request2.PayPerViewOrdersRequest;
import com.garlavo.services.response.NLSPayPerViewOrdersResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;

public class AccountPresenter extends BasePresenter<OrderHistoryCallback> {
    /**
     * The only receiver of results: this constructor does not call super(view), so the inherited
     * view stays null and the base showError and showMessage do nothing here.
     */
    private OrderHistoryCallback callbackView;
    private Request payPerViewRequest;
    private Request subscriptionsRequest;

    private int pendingCount;

    public AccountPresenter(final OrderHistoryCallback callbackView) {
        this.callbackView = callbackView;
    }

    public void loadAccountData() {
        // Set before either request starts; after both requests answer once each it has gone 2, 1,
        // 0.
        pendingCount = 2;
        loadPayPerViewOrders();
        loadSubscriptions();
    }

    public boolean isLoading() {
        return pendingCount == 0;
    }

    private void loadPayPerViewOrders() {
        NetworkResponseHandler<NLSPayPerViewOrdersResponse> handler = new NetworkResponseHandler<NLSPayPerViewOrdersResponse>() {
            @Override
            public void onResponse(final NLSPayPerViewOrdersResponse response) {
                --pendingCount;
                if (callbackView != null) {
                    callbackView.onPayPerViewOrders(response);
                }
            }

            @Override
            public void onError(final VolleyError error) {
                --pendingCount;
                if (callbackView != null) {
                    callbackView.showError(error);
                }
            }

            @Override
            public void onMessage(final String message) {
                --pendingCount;
                if (callbackView != null) {
                    callbackView.showError(message);
                }
            }
        };
        PayPerViewOrdersRequest request = new PayPerViewOrdersRequest();
        ServiceRequest<NLSPayPerViewOrdersResponse> serviceRequest = new ServiceRequest<>(request, handler, handler);
        // addRequest queues the request on the shared queue under requestTag, so cancelRequests
        // can reach it.
        payPerViewRequest = addRequest(serviceRequest);
        payPerViewRequest.setTag(requestTag);
    }

    private void loadSubscriptions() {
        NetworkResponseHandler<NLSSubscriptionsResponse> handler = new NetworkResponseHandler<NLSSubscriptionsResponse>() {
            @Override
            public void onResponse(final NLSSubscriptionsResponse response) {
                --pendingCount;
                if (callbackView != null) {
                    callbackView.onSubscriptions(response);
                }
            }

            @Override
            public void onError(final VolleyError error) {
                --pendingCount;
                if (callbackView != null) {
                    callbackView.showError(error);
                }
            }

            @Override
            public void onMessage(final String message) {
                --pendingCount;
                if (callbackView != null) {
                    callbackView.showError(message);
                }
            }
        };
        // This request is created and queued by ApiManager rather than addRequest, so tagging it
        // here is what lets the cancel in destroy reach it.
        subscriptionsRequest = ApiManager.getInstance().loadSubscriptions(handler);
        subscriptionsRequest.setTag(requestTag);
    }

    @Override
    public void destroy() {
        // Cleared before the base destroy cancels requests, so any handler still running sees null
        // and skips the view.
        callbackView = null;
        super.destroy();
    }
}
