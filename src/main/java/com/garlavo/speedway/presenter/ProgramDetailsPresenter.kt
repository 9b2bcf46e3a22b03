/*
 * Fetches one program's details into an ItemView. A second path for periodic refreshes calls the
 * same view methods but passes true as the last argument instead of false. A null response becomes
 * showError with no error, a NoConnectionError becomes showMessage, and other failures go to
 * showError with the error. startRefresh repeats the refresh on a timer driven by config, and
 * destroy cancels the requests and the timer.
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
import com.garlavo.services.response.NLSProgramDetailsResponse
import com.garlavo.speedway.ui.callback2.ItemView

class ProgramDetailsPresenter : BasePresenter<ItemView>() {

    private val refreshTask = Runnable {
        // Reads the programId field each time it fires, so the timer follows the id from the most
        // recent loadProgramDetails call. Before any load, it passes null.
        refreshProgramDetails(programId)
    }

    private val refreshPolicy = Request.RequestBuilder(refreshTask).apply {
        // Uses the same config key and 300 fallback as live events, read once when the presenter
        // is built. A value of 300 gives 300000 for both the delay and the interval.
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


    private var programId: String? = null

    /**
     * Load program details
     */
    fun loadProgramDetails(programId: String?) {
        // Stored so the refresh task can reuse it.
        this.programId = programId
        programApi?.fetchProgramDetails(programId, object : ResponseCallback<NLSProgramDetailsResponse> {

            override fun onResponse(response: NLSProgramDetailsResponse?) {
                if (response != null) {
                    getView()?.showProgram(response.detail, false)
                } else {
                    getView()?.showError(null, false)
                }
            }

            override fun onErrorResponse(error: VolleyError?) {
                // Errors of type NoConnectionError show a message instead of an error.
                if (error is NoConnectionError) {
                    getView()?.showMessage(null, false)
                } else {
                    getView()?.showError(error, false)
                }
            }
        })
    }

    /**
     * Mirrors loadProgramDetails, except the flag is true and programId is passed in rather than
     * stored.
     */
    fun refreshProgramDetails(programId: String?) {
        programApi?.fetchProgramDetails(programId, object: ResponseCallback<NLSProgramDetailsResponse> {
            override fun onResponse(response: NLSProgramDetailsResponse?) {
                if (response != null) {
                    getView()?.showProgram(response.detail, true)
                } else {
                    getView()?.showError(null, true)
                }
            }

            override fun onErrorResponse(error: VolleyError?) {
                if (error is NoConnectionError) {
                    getView()?.showMessage(null, true)
                } else {
                    getView()?.showError(error, true)
                }
            }
        })
    }



    /**
     * Start refreshing program details
     */
    fun startRefresh() {
        refreshTimer?.let {
            RequestManager.getInstance().cancel(it)
        }

        // Replaces the cancelled timer, so at most one refresh timer from this presenter is
        // scheduled.
        refreshTimer = Request(refreshPolicy)

        RequestManager.getInstance().schedule(refreshTimer)
    }


    override fun destroy() {
        super.destroy()
        programApi?.cancelRequests()
        refreshTimer?.let {
            RequestManager.getInstance().cancel(it)
        }
        // Cleared so a later startRefresh has no old timer to cancel.
        refreshTimer = null
    }
}
