/*
 * Base for presenters. It holds an optional view that callbacks reach through getView, so a
 * getView()?. call does nothing after detachView. destroy cancels requests carrying this
 * instance's tag, then detaches.
 */
package com.garlavo.speedway.presenter

import com.garlavo.common.net.HttpClient
import com.garlavo.speedway.ui.callback2.ErrorCallback

open class BasePresenter<T: ErrorCallback> {
    private var view: T? = null

    private val tag = "${this.javaClass.name}@${Integer.toHexString(hashCode())}"

    protected fun getView(): T? = view

    fun attachView(v: T) {
        view = v
    }

    fun detachView() {
        view = null
    }

    fun cancelRequests() {
        HttpClient.getRequestQueue().cancelAll(tag)
    }

    open fun destroy() {
        cancelRequests()
        detachView()
    }
}
