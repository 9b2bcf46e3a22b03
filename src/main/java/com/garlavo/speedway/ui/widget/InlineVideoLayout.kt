/*
 * Hosts a movable inline video area built around a video controller child and relays the
 * controller's events to host callbacks. The controller is looked up in onFinishInflate, and until
 * then most playback calls do nothing because they are null-safe. playMedia releases any current
 * media, shows the content, anchors the layout when it is neither inline nor full screen, then
 * opens the video. Completion, dismiss, show and hide events from the controller all lead to
 * releaseVideo. Trigger events pass through ControllerListener to mPlayerControlCallBack.
 */
package com.garlavo.speedway.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.garlavo.android.nlwidgetkit.inlinelayout.NLInlineLayout
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup
import com.garlavo.media.control.Player
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.callback.StateListener
import com.garlavo.speedway.ui.callback.TriggerListener
import com.garlavo.speedway.ui.widget.player.PlayerBuilderRef
import com.garlavo.speedway.ui.widget.player.SWVideoController

class InlineVideoLayout : NLInlineLayout {

    var mPlayerControlCallBack: TriggerListener? = null
    var mPlayerCallBack: StateListener? = null
    protected var mVideoController: SWVideoController? = null
    /**
     * ControllerListener reads mPlayerControlCallBack at each trigger, so a callback set after
     * inflation still receives events.
     */
    var mControllerListener: TriggerListener = ControllerListener(this)

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,
            attrs, defStyle) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    /**
     * Tells the base layout which child frame it moves between inline and corner positions.
     */
    override fun getMovableFrameLayoutId(): Int {
        return R.id.movable_layout
    }

    override fun setFullScreen(fullScreen: Boolean) {
        mVideoController?.setFullScreen(fullScreen)
    }

    override fun isFullScreen(): Boolean {
        // Requires the controller found in onFinishInflate; before that, the !! throws.
        return mVideoController?.isFullScreen!!
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mVideoController = findViewById(R.id.video_controller)

        mVideoController?.setOnErrorListener(object : Player.ErrorListener {
            // Every player error shows the same localized network message, whatever text e
            // carries.
            override fun onError2(e: CharSequence) {
                mVideoController?.showMessage(LocalizationLookup.getString("nl.message.networkerrormsg"))
            }
        })

        mVideoController?.setOnCompletionListener(object : Player.CompletionListener {
            override fun onCompleted() {
                // The video is released first, and only then is the host told onShow.
                releaseVideo()
                if (mPlayerCallBack != null) {
                    mPlayerCallBack!!.onShow()
                }
            }
        })
        mVideoController?.setPlayerCallBack(object : StateListener {
            override fun onDismiss() {
                if (mPlayerCallBack != null) {
                    mPlayerCallBack!!.onDismiss()
                }
                releaseVideo()
            }

            // The controller's onShow is not forwarded to the host; it only releases the video.
            override fun onShow() {
                releaseVideo()

            }

            override fun onHide() {
                if (mPlayerCallBack != null) {
                    mPlayerCallBack!!.onHide()
                }
                releaseVideo()
            }
        })
        mVideoController?.setPlayerControlCallBack(mControllerListener)
    }

    fun setPlayerControlCallBack(callBack: TriggerListener) {
        this.mPlayerControlCallBack = callBack
    }

    fun setPlayerCallBack(callBack: StateListener) {
        this.mPlayerCallBack = callBack
    }

    fun playMedia(ref: PlayerBuilderRef?) {
        //release current media before update
        mVideoController?.releaseMedia()

        // A null ref, or one without info, leaves nothing playing, since the old media was already
        // released.
        if (ref?.getInfo() != null) {

            setContentVisibility(View.VISIBLE)

            //video player control
            if (!isInline && !isFullScreen) {
                // Only a layout that is neither inline nor full screen is first attached to the
                // anchor view.
                show(ref.getAnchor())
            }

            mVideoController?.openVideo(ref.getInfo())
        }
    }

    fun reset(): Boolean {
        // Reports whether the controller is playing, or false before inflation; it changes no
        // state.
        return mVideoController?.isPlaying ?: false
    }

    fun pauseVideo() {
        mVideoController?.onHostPause()
    }

    fun resumeVideo() {
        mVideoController?.onHostStart()
    }

    fun stopVideo() {
        mVideoController?.onHostStop()
    }

    fun clearVideo() {
        releaseVideo()
        mVideoController?.setMediaAnalytics(null)
    }

    fun releaseVideo() {
        mVideoController?.setFullScreen(false)
        mVideoController?.releaseMedia()
        // Calls the base hideContent directly, so this class's override and its mini player update
        // are skipped.
        super.hideContent()
    }

    fun setSupportRotate(enable: Boolean) {
        mVideoController?.setFullScreenOnLandscape(enable)
    }

    fun setFullScreenControlEnabled(enabled: Boolean) {
        mVideoController?.setSupportFullScreenControls(enabled)
    }

    override fun moveToCorner() {
        super.moveToCorner()
        // After each move, show or hide, the controller learns whether the layout is inline so it
        // can switch its mini player mode.
        mVideoController?.setMiniVideoPlayer(isInline)
    }

    override fun show(anchor: View) {
        super.show(anchor)
        mVideoController?.setMiniVideoPlayer(isInline)
    }

    override fun hideContent() {
        super.hideContent()
        mVideoController?.setMiniVideoPlayer(isInline)
    }

    internal class ControllerListener(private val layout: InlineVideoLayout) : TriggerListener {

        override fun onTrigger() {
            layout.mPlayerControlCallBack?.onTrigger()
        }
    }

}
