/*
 * Loads live events and paged category programs through ProgramApi and hands the results to the
 * attached ProgramsView, sending every failure through handleError. startRefresh schedules a
 * repeating Request that reruns loadLiveEvents on a period read from config. destroy stops both
 * the pending HTTP calls and that timer.
 */
package com.garlavo.speedway.presenter

import com.android.volley.VolleyError
import com.android.volley.NoConnectionError
import com.garlavo.android.nlwidgetkit.request.Request
import com.garlavo.android.nlwidgetkit.request.RequestManager
import com.garlavo.app.core.api.ProgramApi
import com.garlavo.app.core.network.ResponseCallback
import com.garlavo.cipher.ConfigValues
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.services.request2.CategoryProgramsRequest
import com.garlavo.services.response.NLSCategoryProgramsResponse
import com.garlavo.services.response.NLSLiveEventsResponse
import com.garlavo.speedway.ui.callback2.ProgramsView

class LiveEventsPresenter : BasePresenter<ProgramsView>() {

    /**
     * Declared before refreshPolicy because property initializers run in order, and the builder
     * below needs this Runnable to exist already.
     */
    private val refreshTask = Runnable {
        loadLiveEvents()
    }

    private val refreshPolicy = Request.RequestBuilder(refreshTask).apply {
        // The interval is read once, when the presenter is built, with 300 as the fallback. A
        // value of 300 becomes 300000 for both the first delay and the repeat interval.
        val timer = ConfigValues.getInt(ConfigManager.LocalizationTable.getValue(
                "nl.service.interval", "liveEvent"), 300)
        setDelay(timer * 1000)
        setInterval(timer * 1000)
        setUseHandler(true)
    }

    // Request for refresh timer
    private var refreshTimer: Request? = null

    // Request APIs
    private var programApi: ProgramApi? = ProgramApi()

    private var categoryId: String? = null

    /**
     * Load live events
     */
    fun loadLiveEvents() {
        programApi?.fetchLiveEvents(object : ResponseCallback<NLSLiveEventsResponse> {
            override fun onResponse(response: NLSLiveEventsResponse) {
                getView()?.showLiveEvents(response)
            }

            override fun onErrorResponse(error: VolleyError) {
                handleError(error)
            }
        })
    }

    fun loadCategoryPrograms(categoryId: String?, pageSize: Int, pageNumber: Int) {
        this.categoryId = categoryId
        val request = CategoryProgramsRequest(categoryId).apply {
            setPageNumber(pageNumber)
            setPageSize(pageSize)
        }
        programApi?.fetchCategoryPrograms(request, object: ResponseCallback<NLSCategoryProgramsResponse> {
            override fun onResponse(response: NLSCategoryProgramsResponse) {
                getView()?.showCategoryPrograms(response)
            }

            override fun onErrorResponse(error: VolleyError) {
                handleError(error)
            }
        })
    }

    protected fun handleError(error: VolleyError?) {
        // Errors of type NoConnectionError show an empty message. All other errors go to onError.
        if (error is NoConnectionError) {
            getView()?.onMessage("")
        } else {
            getView()?.onError(error)
        }
    }



    /**
     * Start refreshing live events
     */
    fun startRefresh() {
        // Cancelling the previous timer first keeps repeated calls from leaving several timers
        // running side by side.
        refreshTimer?.let {
            RequestManager.getInstance().cancel(it)
        }

        // Each call builds a fresh Request from the same builder, so every timer shares one delay
        // and interval.
        refreshTimer = Request(refreshPolicy)

        RequestManager.getInstance().schedule(refreshTimer)
    }



    /**
     * super.destroy cancels tagged HTTP requests and clears the view before ProgramApi's own
     * requests and the refresh timer are cancelled, so any late callback finds no view.
     */
    override fun destroy() {
        super.destroy()
        programApi?.cancelRequests()
        refreshTimer?.let {
            RequestManager.getInstance().cancel(it)
        }
    }
}
