/*
 * Shows the details of one program identified by a seo name, loads it through
 * ProgramDetailsPresenter and reports the result to a host Listener. The seo name goes from create
 * through the arguments bundle into initViews. onActivityCreated runs initViews before
 * initPresenter, so the name is set before the first load. The presenter calls back showProgram,
 * showMessage or showError, each with a fromCache flag. Cached results only update the text views,
 * while fresh ones also drive the related list, the refresh and playback.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.VolleyError
import com.garlavo.android.tracking.params.TrackParams
import com.garlavo.app.core.application.manager.ApiManager
import com.garlavo.app.core.ui.widget.NLTextView
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup
import com.garlavo.services.bean.NLSProgram
import com.garlavo.speedway.R
import com.garlavo.speedway.helper2.PlaybackTracker
import com.garlavo.speedway.adapters.ProgramUtils
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.presenter.ProgramDetailsPresenter
import com.garlavo.speedway.ui.activity.impl.AccountActivity
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.callback2.ItemView
import com.garlavo.speedway.ui.fragment.SWBaseFragment
import com.garlavo.speedway.ui.widget.adapter.RelateProgramAdapter
import com.garlavo.speedway.ui.widget.player.PlayerInfo

class ProgramDetailFragment : SWBaseFragment(), Callback<ProgramViewModel>, ItemView {

    private var programItem: ProgramViewModel? = null
    private var adapter: RelateProgramAdapter? = null
    private var presenter: ProgramDetailsPresenter? = null
    private var playButton: ImageView? = null
    /**
     * Set by the play button and not cleared in this class. While it is true, showMessage and
     * showError keep the current screen, and showProgram skips the related list and may show
     * alerts or the login page instead.
     */
    private var playRequested = false
    private var listener: Listener? = null
    private var programSeoName: String? = null
    /**
     * Each of these getters looks the view up again on every access. list and tv_more need the
     * fragment view to exist, while the nullable ones yield null once the view is gone.
     */
    private val list: RecyclerView get() = view!!.findViewById(R.id.list)
    private val tv_more: NLTextView get() = view!!.findViewById(R.id.tv_more)
    private val tv_title: TextView? get() = view?.findViewById(R.id.tv_title)
    private val tv_clock: TextView? get() = view?.findViewById(R.id.tv_clock)
    private val tv_description: TextView? get() = view?.findViewById(R.id.tv_description)

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host found here receives status, program and player changes. onDetach clears it, so
        // callbacks that arrive later skip these notifications.
        listener = findHost(Listener::class.java)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_program_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initPresenter()
    }

    private fun initPresenter() {
        presenter = ProgramDetailsPresenter()
        presenter?.attachView(this)
        showLoadingLayout()
        presenter?.loadProgramDetails(programSeoName)
    }

    private fun initViews() {
        // create stores this value with putSerializable, and a String stored that way reads back
        // here with getString.
        programSeoName = arguments?.getString("speedway.key.extra_program_seoname")
        if (programSeoName == null) {
            activity.finish()
        } else {
            list.layoutManager = LinearLayoutManager(activity)
            adapter =
                    RelateProgramAdapter(
                        activity,
                        this
                    )
            list.adapter = adapter
            // The play button is looked up in the hosting activity's layout, not in this
            // fragment's view.
            playButton = activity.findViewById(R.id.iv_play)
            playButton?.setOnClickListener {

                showLoading()
                playRequested = true
                // The button reloads the program instead of playing it directly, so the status
                // check in showProgram decides between playback, a geo alert, an access alert and
                // the login page.
                presenter?.loadProgramDetails(programSeoName)

            }
            tv_more.setLocalizationText("nl.p.program.watchnext")
        }
    }

    override fun getTrackingPage(): TrackParams {
        val params = TrackParams()
        // All three values are null until showProgram has built programItem, and onStart turns
        // tracking off until then.
        params.put("id", programItem?.id)
        params.put("name", programItem?.name)
        params.put("beginDateTime", programItem?.displayDate)
        return TrackParams(params)
    }

    override fun onStart() {
        super.onStart()
        // tracking is enabled again once the program has been loaded
        setTrackingEnabled(false)
    }

    private fun bindProgram(program: ProgramViewModel?) {
        tv_title?.text = program?.name
        tv_clock?.text = program?.formattedReleaseDate
        tv_description?.text = program?.description
    }

    override fun onError(e: Throwable?) {

    }

    override fun showMessage(message: String?, fromCache: Boolean) {
        hideLoading()
        // Only a fresh result with no play pending replaces the screen with the network error
        // message; otherwise the current content stays.
        if (!playRequested && !fromCache) {
            showNoData(LocalizationLookup.getString("nl.message.networkerrormsg"))
            listener?.onStatusChanged(0)
        }
    }

    fun showRelated(relatedPrograms: ArrayList<ProgramViewModel>?) {
        if (relatedPrograms != null && !relatedPrograms.isEmpty()) {
            showEmptyState()
            adapter?.setItems(relatedPrograms)
        } else {
            showNetworkError(LocalizationLookup.getString("nl.message.nodatamessage"))
        }
    }

    override fun showProgram(program: NLSProgram?, fromCache: Boolean) {
        // Presenter results can arrive after the fragment has left its activity, and in that case
        // nothing is built or reported.
        if (activity == null) {
            return
        }
        programItem = ProgramViewModel(program)
        listener?.onProgramChanged(programItem)
        setTrackingEnabled(true)
        bindProgram(programItem)
        hideLoading()
        // Example: a cached result (fromCache true) only updates the text, the listener and
        // tracking. A fresh result with playRequested false also fills the related list from
        // relatedCategory, or shows the no-data message when that list is null or empty.
        if (!playRequested && !fromCache) {
            //show related videos
            val programs = java.util.ArrayList<ProgramViewModel>()
            if (program?.relatedCategory != null && !program.relatedCategory.isEmpty()) {
                program.relatedCategory.forEach {
                    programs.add(ProgramViewModel(it))
                }
                showRelated(programs)
            } else {
                showRelated(null)
            }
        }

        if (!fromCache) {
            // The presenter keeps refreshing upcoming or available programs, and its timer is
            // stopped in onDestroyView.
            if (programItem?.isUpcoming!! || programItem?.isAvailable!!) {
                presenter?.startRefresh()
            }

            if (!programItem?.isUpcoming!!) {
                //play video
                if (ProgramUtils.getProgramStatus(program) == ProgramUtils.getAvailableStatus()) {
                    listener?.onPlayerChanged(
                        PlaybackTracker.buildTrackedItem(
                            activity,
                            program,
                            "ProgramDetail"
                        )
                    )
                } else if (playRequested) {
                    when {
                        ProgramUtils.getProgramStatus(program) == ProgramUtils.getBlackoutStatus() -> {
                            showMessage(LocalizationLookup.getString("nl.ui.alert"), LocalizationLookup.getString("nl.message.failedgeo"))
                        }
                        ProgramUtils.getProgramStatus(program) == ProgramUtils.getUnavailableStatus() -> {
                            // For a signed-in user, unavailable content gets an alert. For a
                            // guest, the login page opens instead.
                            if (ApiManager.getInstance().isAuthenticated) {
                                showMessage(LocalizationLookup.getString("nl.ui.alert"), LocalizationLookup.getString("nl.message.accountnoaccess"))
                            } else {
                                AccountActivity.startPage(activity, AccountActivity.loginIndex)
                            }
                        }
                    }
                }
            }
        }

    }

    override fun showError(error: VolleyError?, fromCache: Boolean) {
        hideLoading()
        if (!playRequested && !fromCache) {
            showNetworkError(LocalizationLookup.getString("nl.message.nodatamessage"))
            listener?.onStatusChanged(1)
        }
    }

    override fun onMessage(title: String?) {

    }

    override fun accept(t: ProgramViewModel) {
        // Picking a related program replaces this screen: the current activity finishes and the
        // chosen program opens by its seo name.
        activity.finish()
        ProgramDetailActivity.openVideo(activity, t.seoName)
    }

    override fun onDestroyView() {
        // Stops the refresh timer and pending loads of the presenter that onActivityCreated made.
        presenter?.destroy()
        super.onDestroyView()
    }

    companion object Factory {
        fun create(programSeoName: String?): ProgramDetailFragment {
            val fragment = ProgramDetailFragment()
            val args = Bundle()
            args.putSerializable("speedway.key.extra_program_seoname", programSeoName)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the host that findHost returns. onStatusChanged receives 0 from the message
     * path and 1 from the network error path.
     */
    interface Listener {
        fun onStatusChanged(code: Int)
        fun onProgramChanged(program: ProgramViewModel?)
        fun onPlayerChanged(playerInfo: PlayerInfo?)
    }
}
