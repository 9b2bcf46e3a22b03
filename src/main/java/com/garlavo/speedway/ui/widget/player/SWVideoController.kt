/*
 * Extends the common video controller to fetch a publish point for a PlayerInfo, play the returned
 * path and manage the control bars. openVideo stores the request and calls requestPPT, which
 * queues a Volley request. A response goes to playVideo and then openMedia, while an error shows a
 * toast and calls onDismiss. The stored request and mRestartPosition are shared by the host
 * lifecycle methods and the PCM conflict dialog, which re-request the stream from a saved
 * position.
 */
package com.garlavo.speedway.ui.widget.player

import android.app.Activity
import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import com.android.volley.VolleyError
import com.android.volley.NoConnectionError
import com.garlavo.android.tracking.core.GarlaVoTracker
import com.garlavo.android.tracking.params.media.MediaParams
import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.app.core.application.manager.PcmManager
import com.garlavo.app.core.network.ResponseCallback
import com.garlavo.app.core.request.ServiceRequest
import com.garlavo.common.net.HttpClient
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup
import com.garlavo.media.control.MediaSource
import com.garlavo.media.control.impl.CommonControlBar
import com.garlavo.media.control.impl.CommonVideoController
import com.garlavo.services.BaseRequest
import com.garlavo.services.response.NLSPublishPointResponse
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.callback.StateListener
import com.garlavo.speedway.ui.callback.TriggerListener

class SWVideoController : CommonVideoController {
    var mPlayerControlCallBack: TriggerListener? = null
    var mPlayerCallBack: StateListener? = null
    /**
     * Holds the request last passed to openVideo. Its label carries the PCM token, its position
     * carries the restart point, and onHostStart resends it.
     */
    private var mSWMediaRequest: PlayerInfo? = null
    private var mMinimizedMark = false
    /**
     * Holds a saved position awaiting a restart; -1 or 0 means there is none, because onHostStart
     * acts only on values above 0.
     */
    private var mRestartPosition = -1L
    private val mPCMChangedListener = PcmChangedListener()
    /**
     * Stays non-null while a conflict dialog is open, which stops onPCMError from opening a second
     * one.
     */
    private var mPCMDialog: AlertDialog? = null
    val minimizedMark: Boolean
        get() = mMinimizedMark
    private var mBottomBar: CommonControlBar? = null
    private var mCenterBar: CommonControlBar? = null
    private var mTopBar: CommonControlBar? = null
    private var mProjectTopBar: CommonControlBar? = null
    private var mProjectBack: View? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        mBottomBar = findViewById(R.id.m_bottom_bar_panel) as CommonControlBar?
        mCenterBar = findViewById(R.id.m_center_bar_panel_collapsed) as CommonControlBar?
        mTopBar = findViewById(R.id.m_top_bar_panel) as CommonControlBar?
        mProjectTopBar = findViewById(R.id.m_project_top_bar_panel) as CommonControlBar?
        mProjectTopBar?.setSupported(DeviceManager.getInstance().isPhone())
        mProjectBack = findViewById(R.id.m_project_back)
        mProjectBack?.setOnClickListener { mPlayerControlCallBack?.onTrigger() }
    }

    fun setPlayerControlCallBack(callBack: TriggerListener) {
        this.mPlayerControlCallBack = callBack
    }

    fun setPlayerCallBack(callBack: StateListener) {
        this.mPlayerCallBack = callBack
    }

    fun openVideo(item: PlayerInfo?) {
        // Both a null item and an item without a playbackState fail here, before any state is
        // stored.
        if (item?.playbackState == null) {
            throw IllegalArgumentException("MediaRequest or NLSPublishPointRequest can not be NULL")
        }
        mSWMediaRequest = item
        requestPPT(item)
    }

    override fun openMedia(request: MediaSource?) {
        super.openMedia(request)
        mTopBar?.show(true)
    }

    /**
     * Sends the publish-point request built from item.playbackState. Success passes item's
     * tracking params to playVideo, and failure shows a toast and calls onDismiss.
     */
    fun requestPPT(item: PlayerInfo?) {
        showLoading()
        val callback = object : ResponseCallback<NLSPublishPointResponse> {
            override fun onErrorResponse(error: VolleyError?) {
                // Errors of type NoConnectionError get the network message; any other error gets the unavailable
                // message.
                if (error is NoConnectionError) {
                    Toast.makeText(context, LocalizationLookup.getString("nl.message.networkerrormsg"), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, LocalizationLookup.getString("nl.message.videounavailable"), Toast.LENGTH_LONG).show()
                }
                mPlayerCallBack?.onDismiss()
            }

            override fun onResponse(response: NLSPublishPointResponse) {
                playVideo(response, item?.tracking)
            }
        }
        // The PCM key is attached only when the localization table defines the PCM service, and it
        // must be set before the request is built below.
        if (LocalizationTable.contains("nl.service.app.pcm")) {
            item?.playbackState?.setPcId(PcmManager.getInstance().buildKey())
        }
        val request = ServiceRequest<NLSPublishPointResponse>(
            item?.playbackState as BaseRequest<NLSPublishPointResponse>?,
            callback, callback)
        HttpClient.getRequestQueue().add(request)
    }

    /**
     * A playback error from the base controller ends the same way as a failed publish-point
     * request: an unavailable toast, then onDismiss.
     */
    override fun onError(message: CharSequence?) {
        super.onError(message)
        Toast.makeText(context, LocalizationLookup.getString("nl.message.videounavailable"), Toast.LENGTH_LONG).show()
        mPlayerCallBack?.onDismiss()
    }

    override fun onPrepared() {
        super.onPrepared()
        if (mSWMediaRequest != null && !TextUtils.isEmpty(mSWMediaRequest?.label)) {
            // Registers the conflict listener with the token from the response; an onRetry from
            // that listener leads to onPCMError.
            PcmManager.getInstance().fetch(mSWMediaRequest?.label, mPCMChangedListener)
        }
        // Bar visibility depends on the playback state, so it is reapplied once the media is
        // prepared.
        setMiniVideoPlayer(mMinimizedMark, isFullScreen())
    }

    override fun onCompletion() {
        super.onCompletion()
        if (mSWMediaRequest != null && !TextUtils.isEmpty(mSWMediaRequest?.label)) {
            // Completion and reset both prefetch, but only when a token was received.
            PcmManager.getInstance().prefetch()
        }
    }

    override fun onReset(requestRelease: Boolean) {
        super.onReset(requestRelease)
        if (mSWMediaRequest != null && !TextUtils.isEmpty(mSWMediaRequest?.label)) {
            PcmManager.getInstance().prefetch()
        }
    }

    internal fun onPCMError() {
        // The position is saved before pausing, so a Continue choice or a later onHostStart can
        // resume from it.
        mRestartPosition = currentPosition
        pauseMedia()
        if (mPCMDialog == null) {
            val context = context
            if (context is Activity) {
                if (!context.isFinishing) {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(LocalizationLookup.getString("nl.pcm.policyconflict"))
                        .setPositiveButton(LocalizationLookup.getString("nl.pcm.continue")) { dialog, id ->
                            mPCMDialog = null
                            // Continue releases the player and re-requests the stream from the
                            // saved position through onHostStart.
                            onHostStop()
                            onHostStart()
                        }
                        .setNegativeButton(LocalizationLookup.getString("nl.pcm.close")) { dialog, id ->
                            mPCMDialog = null
                            releaseMedia()
                            mPlayerCallBack?.onHide()
                        }
                        .setOnCancelListener { mPCMDialog = null }
                    // The Continue button, the Close button and cancelling all clear mPCMDialog,
                    // so a later conflict can open a new dialog.
                    mPCMDialog = builder.create()
                    mPCMDialog?.show()
                }
            } else {
                // Without an Activity no dialog is shown, so playback is released and a toast is
                // the only notice.
                releaseMedia()
                Toast.makeText(context, LocalizationLookup.getString("nl.pcm.policyconflict"), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onFullScreenChanged(fullScreen: Boolean) {
        super.onFullScreenChanged(fullScreen)
        setMiniVideoPlayer(mMinimizedMark, fullScreen)
    }

    fun onHostPause() {
        // A position is recorded only in a playback state; otherwise an earlier saved value is
        // kept.
        if (isInPlaybackState) {
            mRestartPosition = currentPosition
        }
    }

    fun onHostStart() {
        // Resumes only when a request exists and a position was saved. For example, after a pause
        // at 42000 the request's position becomes 42000, the stream is re-requested, and the saved
        // value returns to -1 so it is not reused.
        if (mSWMediaRequest != null && mRestartPosition > 0) {
            mSWMediaRequest?.position = mRestartPosition
            requestPPT(mSWMediaRequest)
            mRestartPosition = -1
        }
    }

    fun onHostStop() {
        releaseMedia()
    }

    fun playVideo(response: NLSPublishPointResponse, tracking: MediaParams?) {
        val source = MediaSource(response.getPath())
        // Overwrites the label with the response's PCM token, which onPrepared, onCompletion and
        // onReset then check.
        mSWMediaRequest?.label = response.getPcmToken()
        setMediaAnalytics(GarlaVoTracker.getInstance().createPlayerSession(tracking))
        // The saved position reaches the source only when it is above 0, so a first open with
        // position 0 or unset skips this.
        if ((mSWMediaRequest?.position ?: 0L) > 0) {
            source.setDuration(mSWMediaRequest?.position)
        }
        openMedia(source)
    }

    /**
     * Only onRetry reacts, by raising the conflict dialog; not-found and unauthorized results are
     * ignored.
     */
    inner class PcmChangedListener : PcmManager.PcmListenerAdapter() {
        override fun onNotFound() {}
        override fun onRetry() {
            onPCMError()
        }

        override fun onUnauthorized() {}
    }

    fun setMiniVideoPlayer(minimized: Boolean) {
        // Skips the update when the minimized state is unchanged, whereas the private overload
        // always applies it.
        if (mMinimizedMark != minimized) {
            setMiniVideoPlayer(minimized, isFullScreen)
        }
    }

    private fun setMiniVideoPlayer(minimized: Boolean, fullScreen: Boolean) {
        mMinimizedMark = minimized
        // Minimized outside fullscreen hides the bottom, center and projection bars. Otherwise the
        // bars follow playback state; the center and projection bars show only outside fullscreen,
        // and the projection bar only on phones. The top bar is left alone.
        if (mMinimizedMark && !fullScreen) {
            mBottomBar?.setSupported(false)
            mCenterBar?.setSupported(false)
            mProjectTopBar?.setSupported(false)
        } else {
            // For example, while playing outside fullscreen on a tablet, the bottom and center
            // bars are supported and the projection bar is not; in fullscreen only the bottom bar
            // is.
            mBottomBar?.setSupported(isInPlaybackState)
            mCenterBar?.setSupported(isInPlaybackState && !fullScreen)
            mProjectTopBar?.setSupported(isInPlaybackState && !fullScreen && DeviceManager.getInstance().isPhone())
        }
    }
}
