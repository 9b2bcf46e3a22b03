/*
 * Shows one program's detail page: a collapsing app bar with a header image, an inline video
 * player, a countdown for upcoming programs, and a ProgramDetailFragment that loads the data.
 * onHostCreate wires the views in setupToolbar and then commits the fragment. The fragment reports
 * back through onProgramChanged, onPlayerChanged and onStatusChanged. The app-bar offset listener
 * reads inlineVideoLayout, playerPlaceHolder and program, so those are set before scrolling or
 * player events begin. Lifecycle callbacks are forwarded to inlineVideoLayout, and teardown in
 * onHostDestroy clears the video, unregisters the listener and stops the timer.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.android.nlrouter.api.NLRouter
import com.garlavo.android.nlwidgetkit.imageview.NLImageView
import com.garlavo.android.nlwidgetkit.timer.TimerListener
import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.speedway.R
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.callback.TriggerListener
import com.garlavo.speedway.ui.fragment.impl.ProgramDetailFragment
import com.garlavo.speedway.ui.widget.EventComposedTimer
import com.garlavo.speedway.ui.widget.InlineVideoLayout
import com.garlavo.speedway.ui.widget.player.PlayerBuilder
import com.garlavo.speedway.ui.widget.player.PlayerInfo
import java.util.Calendar
import java.util.TimeZone

class ProgramDetailActivity : SWBaseActivity(), TriggerListener, ProgramDetailFragment.Listener {

    companion object Navigator {
        /**
         * Builds a router URI from "video" and the given id, which may be null, and hands it to
         * NLRouter with the caller's context.
         */
        fun openVideo(context: Context, videoId: String?) {
            NLRouter.open(
                context,
                NLRouter.buildUri("video", videoId, null),
                false
            )
        }
    }


    /**
     * Assigned in setupToolbar; reading it earlier throws UninitializedPropertyAccessException, as
     * does reading playerPlaceHolder.
     */
    private lateinit var inlineVideoLayout: InlineVideoLayout
    /**
     * Last program passed to onProgramChanged; the offset listener reads its name for the phone
     * title.
     */
    private var program: ProgramViewModel? = null

    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var appBar: AppBarLayout? = null
    private var headerImage: NLImageView? = null


    private var detailFragment: ProgramDetailFragment? = null

    /**
     * Read from the "router_path" extra, so it is null when the extra is absent; it is handed
     * unchanged to the fragment.
     */
    private var routerPath: String? = null

    private lateinit var playerPlaceHolder: View

    // Moves the inline player between its placeholder and the corner as the app bar collapses.
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { barLayout, verticalOffset ->
        val scroll = barLayout.totalScrollRange


        // A fullscreen or hidden player is left alone, so scrolling never moves it.
        if (inlineVideoLayout.isContentVisible && !inlineVideoLayout.isFullScreen) {
            // An inline player returns to the placeholder as soon as the bar is not fully
            // collapsed; offsets are zero or negative, hence the abs.
            if (inlineVideoLayout.isInline) {
                if (Math.abs(verticalOffset) < scroll) inlineVideoLayout.animateToAnchor(
                    playerPlaceHolder
                )
            } else {
                // With a range of 300, an offset of -300 sends the player to the corner, while
                // -120 snaps it back to the placeholder.
                if (Math.abs(verticalOffset) >= scroll) {
                    inlineVideoLayout.animateToCorner()
                } else {
                    inlineVideoLayout.positionAtAnchor()
                }
            }
        }

        // Tablets set the title once in bindProgram; only phones toggle it here while scrolling.
        if (DeviceManager.getInstance().isPhone) {
            // Phones show the title only near full collapse: with a range of 300, offsets of -291
            // or beyond show it (291 + 10 > 300).
            if (Math.abs(verticalOffset) + 10 > barLayout.totalScrollRange) {
                setPlainTitle(program?.name)
            } else {
                setPlainTitle("")
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_program_detail
    }

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)
        routerPath = intent.getStringExtra("router_path")
        // Views are looked up before the fragment is committed, so its callbacks find the lateinit
        // fields already set.
        setupToolbar()
        detailFragment = ProgramDetailFragment.create(routerPath)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_page, detailFragment).commit()
    }

    /**
     * Each view lookup is null-safe, so a view missing from the layout is skipped; a null program
     * writes null into the text views.
     */
    private fun bindProgram(program: ProgramViewModel?) {

        headerImage?.loadImage(program?.imageUrl)

        if (DeviceManager.getInstance().isTablet) {
            setPlainTitle(program?.name)
        }

        findViewById<TextView>(R.id.tv_title)?.text = program?.name
        findViewById<TextView>(R.id.tv_clock)?.text = program?.formattedReleaseDate
        findViewById<TextView>(R.id.tv_description)?.text = program?.description

    }


    private fun setupToolbar() {
        appBar = findViewById(R.id.appbar)
        appBar?.addOnOffsetChangedListener(offsetListener)
        headerImage = findViewById(R.id.detail_header_image)
        playerPlaceHolder = findViewById(R.id.detail_player_placeholder_view)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        // A transparent expanded title keeps the toolbar title out of sight while the header image
        // is shown.
        collapsingToolbar?.setExpandedTitleColor(resources.getColor(android.R.color.transparent))
        inlineVideoLayout = findViewById(R.id.detail_page_player)
        inlineVideoLayout.setPlayerControlCallBack(this)
        hideLoading()
    }

    override fun onBackPressed() {
        // The first back press only leaves fullscreen; a second one closes the activity.
        if (inlineVideoLayout.isFullScreen) {
            inlineVideoLayout.isFullScreen = false
            return
        }
        super.onBackPressed()
    }

    override fun onHostDestroy() {
        inlineVideoLayout.clearVideo()
        appBar?.removeOnOffsetChangedListener(offsetListener)
        findViewById<EventComposedTimer>(R.id.detail_timer)?.stopTimer()
        super.onHostDestroy()
    }

    override fun onPlayerChanged(info: PlayerInfo?) {
        // The anchor is set before playback so that later anchor moves from the offset listener
        // target the placeholder.
        inlineVideoLayout.setAnchor(playerPlaceHolder)
        inlineVideoLayout.playMedia(PlayerBuilder(info, playerPlaceHolder).wrap())
    }

    override fun onTrigger() {
        this.finish()
    }

    override fun onStart() {
        super.onStart()
        inlineVideoLayout.resumeVideo()
    }

    override fun onPause() {
        // Pauses only when reset() reports true.
        if (inlineVideoLayout.reset()) {
            inlineVideoLayout.pauseVideo()
        }
        super.onPause()
    }

    override fun onStop() {
        inlineVideoLayout.stopVideo()
        super.onStop()
    }

    override fun onProgramChanged(program: ProgramViewModel?) {
        this.program = program
        bindProgram(program)
        // Upcoming programs show the timer in place of the play icon.
        if (program?.isUpcoming!!) {
            setTimerVisibleState(true)
            // Setting the GMT zone does not change the epoch millis that are compared with
            // beginMillis.
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("GMT")
            val now = calendar.time
            // For example, with now at 1,000 and beginMillis at 61,000, a 60-second countdown
            // runs; once the start has passed, the timer is stopped but stays visible.
            if (now.time < program?.beginMillis!!) {
                findViewById<EventComposedTimer>(R.id.detail_timer)?.startCountdown(
                    now.time, program?.beginMillis!!,
                    object : TimerListener {
                        override fun onTick(time: String, timerOwnerId: String) {
                            findViewById<EventComposedTimer>(R.id.detail_timer)?.updateFromText(time)
                        }

                        // When the countdown ends, the play icon takes the timer's place.
                        override fun onFinish() {
                            findViewById<EventComposedTimer>(R.id.detail_timer)?.stopTimer()
                            setTimerVisibleState(false)
                        }
                    },
                    ""
                )
            } else {
                findViewById<EventComposedTimer>(R.id.detail_timer)?.stopTimer()
            }
        } else setTimerVisibleState(false)
    }

    /**
     * The timer and the play icon are mutually exclusive: showing one hides the other.
     */
    private fun setTimerVisibleState(upComing: Boolean) {
        if (upComing) {
            findViewById<EventComposedTimer>(R.id.detail_timer)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_play)?.visibility = View.GONE
        } else {
            findViewById<EventComposedTimer>(R.id.detail_timer)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_play)?.visibility = View.VISIBLE
        }
    }

    /**
     * Status 0 shows the network-error text through showLoading, and any other status shows the
     * no-data text; both hide top_layout.
     */
    override fun onStatusChanged(status: Int) {
        if (status == 0) {
            showLoading(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.networkerrormsg"))
        } else {
            showError(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
        }
        findViewById<FrameLayout>(R.id.top_layout)?.visibility = View.GONE

    }


}
