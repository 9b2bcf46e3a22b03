/*
 * Plays one PlayerInfo full screen, read from a serializable intent extra, and finishes at once if
 * the extra is missing. setupViews configures the InlineVideoLayout, then startPlayer builds a
 * tracked item, wraps a player in the placeholder frame and hands it to the layout. Playback
 * follows the lifecycle: resume in onStart, pause in onPause when reset() returns true, stop in
 * onStop, clear in onHostDestroy. The back button, back press and the onShow, onHide and onDismiss
 * callbacks set portrait orientation on phones before finishing, and onHostDestroy sets it too.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.media.control.impl.CommonControlBar
import com.garlavo.speedway.R
import com.garlavo.speedway.helper2.PlaybackTracker
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.callback.StateListener
import com.garlavo.speedway.ui.widget.InlineVideoLayout
import com.garlavo.speedway.ui.widget.player.PlayerBuilder
import com.garlavo.speedway.ui.widget.player.PlayerInfo

class FullScreenVideoPlayerActivity : SWBaseActivity(), StateListener {

    private var mediaRequest: PlayerInfo? = null
    private var videoLayout: InlineVideoLayout? = null
    private lateinit var backButton: View
    private var topBar: CommonControlBar? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_full_screen_player
    }

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        setupViews()
    }

    private fun setupViews() {

        // The layout has rotation disabled, is marked full screen and has its own full-screen
        // control turned off.
        videoLayout = findViewById(R.id.inline_video_player)
        videoLayout?.setSupportRotate(false)
        videoLayout?.isFullScreen = true
        videoLayout?.setFullScreenControlEnabled(false)
        backButton = findViewById(R.id.m_back)
        // Phones are put back to portrait before finishing; back press, the close callbacks and
        // destroy do the same.
        backButton.setOnClickListener {
            if (DeviceManager.getInstance().isPhone()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            finish()
        }

        topBar = findViewById(R.id.m_project_top_bar_panel)
        topBar?.setSupported(false)


        // The cast is to a nullable type, so a missing extra gives null; a value of another type
        // would throw ClassCastException.
        mediaRequest = intent.getSerializableExtra("speedway.key.KEY_EXTRA_MEDIA_REQUEST") as PlayerInfo?

        if (mediaRequest == null) finish() else {
            // The callback is registered before playback starts, so StateListener events from this
            // player reach the activity.
            videoLayout?.setPlayerCallBack(this)
            startPlayer()
        }

    }

    override fun onHostDestroy() {
        videoLayout?.clearVideo()

        if (DeviceManager.getInstance().isPhone()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        super.onHostDestroy()
    }



    private fun startPlayer() {
        // mediaRequest is non-null here because startPlayer is only reached from the else branch
        // above.
        val trackedItem = PlaybackTracker.buildTrackedItem(this, mediaRequest?.program, "FullScreenPage")

        val player = PlayerBuilder(trackedItem, findViewById<FrameLayout>(R.id.video_player_placeholder)).wrap()
        videoLayout?.playMedia(player)
    }

    override fun onStart() {
        super.onStart()
        videoLayout?.resumeVideo()
    }

    override fun onPause() {
        videoLayout?.let {
            // pauseVideo is only called when reset() returns true.
            if (it.reset()) {
                it.pauseVideo()
            }
        }
        super.onPause()
    }

    override fun onBackPressed() {
        if (DeviceManager.getInstance().isPhone()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onBackPressed()
    }

    override fun onStop() {
        // Stopping here pairs with resumeVideo in onStart, so playback restarts when the activity
        // becomes visible again.
        videoLayout?.stopVideo()
        super.onStop()
    }

    /**
     * onShow, onHide and onDismiss all close the player the same way: portrait on phones, then
     * finish.
     */
    override fun onShow() {

        if (DeviceManager.getInstance().isPhone()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        finish()
    }

    override fun onHide() {
        onShow()
    }

    override fun onDismiss() {
        onShow()
    }

    companion object
}
