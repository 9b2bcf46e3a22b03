/*
 * Holds an optional view and a per-instance request tag. Requests go on the shared HttpClient
 * queue under that tag, and errors reach the view only while one is attached. destroy cancels
 * tagged requests first and then detaches the view.
 */
package com.garlavo.app.core.presenter;

import com.android.volley.Request;
import com.garlavo.app.core.ui.callback.ErrorCallback;
import com.garlavo.common.net.HttpClient;

public class BasePresenter<T extends ErrorCallback> {
    protected final String requestTag;
    protected T view;

    public BasePresenter() {
        // Class name plus the hex hash code ties the tag to this presenter instance, so cancelling
        // affects only its own requests.
        requestTag = getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    public BasePresenter(final T view) {
        requestTag = getClass().getName() + "@" + Integer.toHexString(hashCode());
        attachView(view);
    }

    public void attachView(final T view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public Request<?> addRequest(final Request<?> request) {
        request.setTag(requestTag);
        return HttpClient.getRequestQueue().add(request);
    }

    public void cancelRequests() {
        HttpClient.getRequestQueue().cancelAll(requestTag);
    }

    public void destroy() {
        cancelRequests();
        detachView();
    }

    public void showError(final Throwable error) {
        if (view != null)
            view.showError(error);
    }

    public void showMessage(final String message) {
        // Plain messages use the view's showError(String) overload.
        if (view != null)
            view.showError(message);
    }
}
