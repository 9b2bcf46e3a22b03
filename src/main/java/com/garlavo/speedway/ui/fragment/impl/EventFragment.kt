/*
 * Shows a list of events for one category, either as a single live-events list or as category
 * programs fetched page by page. Loads go out through LiveEventsPresenter, which answers through
 * the ProgramsView callbacks showLiveEvents, showCategoryPrograms, onMessage and onError. The
 * page, refreshing and loadingMore flags record which kind of request is in flight, so each
 * callback knows whether to replace the list, append to it or roll back. setupViews, run from
 * onViewCreated, reads the arguments, creates both presenters and registers the time-up receiver;
 * onDestroyView destroys the presenters and unregisters that receiver.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlavo.android.nlwidgetkit.customrecyclerview.NLPagingRecyclerView
import com.garlavo.android.nlwidgetkit.customrecyclerview.PagingRecyclerView
import com.garlavo.android.tracking.params.TrackParams
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.services.bean.NLSPaging
import com.garlavo.services.response.NLSCategoryProgramsResponse
import com.garlavo.services.response.NLSLiveEventsResponse
import com.garlavo.speedway.R
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.presenter.LiveEventsPresenter
import com.garlavo.speedway.presenter.ProgramDetailsPresenter
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.callback2.ErrorCallback
import com.garlavo.speedway.ui.callback2.ProgramsView
import com.garlavo.speedway.ui.fragment.SWBaseFragment
import com.garlavo.speedway.ui.widget.adapter.EventAdapter

class EventFragment constructor() : SWBaseFragment(), SwipeRefreshLayout.OnRefreshListener, PagingRecyclerView.OnPagingRequestedListener, Callback<ProgramViewModel>, ProgramsView {
    /**
     * Created in setupViews; every load goes through it and is skipped while it is null.
     */
    private var presenter: LiveEventsPresenter? = null
    /**
     * Read from the arguments in setupViews; when true, loads ask for live events instead of paged
     * category programs.
     */
    private var liveEvent: Boolean = false
    var adapter: EventAdapter? = null
        private set
    /**
     * Set by a swipe refresh so the next category response replaces the list and a failure keeps
     * the current list on screen.
     */
    private var refreshing: Boolean = false
    /**
     * Set while a further page is requested; responses then append, and a failure steps page back
     * by one.
     */
    private var loadingMore: Boolean = false
    private lateinit var mSeoName: String
    private lateinit var mTrackingName: String
    private var timer: ProgramDetailsPresenter? = null
    private var timeUpReceiver: BroadcastReceiver? = null
    /**
     * One-based number of the page last requested; a refresh or a paging reset sets it back to 1.
     */
    private var page: Int = 1
    /**
     * Accumulates view models across pages and is handed whole to the adapter after each response.
     */
    private var items: ArrayList<ProgramViewModel> = ArrayList()
    /**
     * While true, a category response clears items before adding, as a refresh does.
     */
    private var firstLoad: Boolean = true

    /**
     * @return true if the paging has more pages than the current one.
     */
    fun hasMorePages(paging: NLSPaging?): Boolean {
        // Example: page 2 with 3 total pages gives true; a null paging counts as 0 pages, so the
        // result is false.
        return this.page < (if (paging != null) paging.getTotalPages() else 0)
    }

    /**
     * Reports the tracking name from the arguments under the "_trackCategory" key, wrapped in a
     * new TrackParams.
     */
    override fun getTrackingPage(): TrackParams {
            val trackParams: TrackParams = TrackParams()
            trackParams.putString("_trackCategory", this.mTrackingName)
            return TrackParams(trackParams)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_event, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupViews()
        this.showLoadingLayout()
    }

    /**
     * Each time this tab is selected the list starts over from page 1 with both progress flags
     * cleared.
     */
    override fun onSelected() {
        super.onSelected()
        this.firstLoad = true
        this.resetPaging()
    }

    /**
     * Clearing the flags first keeps the response from being treated as a refresh or as a further
     * page.
     */
    private fun resetPaging() {
        this.page = 1
        this.refreshing = false
        this.loadingMore = false
        this.loadEvents()
    }

    override fun onDestroyView() {
        if (this.presenter != null) {
            this.presenter!!.destroy()
        }
        if (this.timer != null) {
            timer!!.destroy()
        }
        // Pairs with the registration made in setupViews.
        this.activity.unregisterReceiver(this.timeUpReceiver)
        super.onDestroyView()
    }

    private fun setupViews() {
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setLayoutManager(LinearLayoutManager(this.activity))
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setIndicator(R.layout.paging_loding_layout)
        this.adapter = EventAdapter(this.activity, this)
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setAdapter(this.adapter)
        (this.view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).setOnRefreshListener(this)
        (this.view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setIndicator(R.layout.comp_more_page_loading)
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setPagingEnabled(!this.liveEvent)
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setMore(!this.liveEvent)
        (this.view.findViewById(R.id.list) as NLPagingRecyclerView).setOnPagingRequestedListener(this)
        // The receiver reacts to the time-up action only for live events, by redrawing the
        // adapter.
        this.timeUpReceiver = EventBroadCastReceiver()
        val filter = IntentFilter()
        filter.addAction("com.garlavo.intent.KEY_EVENT_TIME_UP")
        this.activity.registerReceiver(this.timeUpReceiver, filter)
        // A missing seo name becomes an empty string, so the category request always gets a
        // non-null value.
        this.mSeoName = this.arguments.getString("speedway.key.extra_program_seoname") ?: ""
        this.liveEvent = this.arguments.getBoolean("com.garlavo.intent.KEY_IS_LIVE_EVENT")
        this.mTrackingName = this.arguments.getString("speedway.key.KEY_EXTRA_EVENT_TRACK_NAME")
        this.presenter = LiveEventsPresenter()
        (this.presenter as LiveEventsPresenter).attachView(this)
        timer = ProgramDetailsPresenter()
        // Only live-event lists start the presenter's refresh.
        if (this.liveEvent) {
            (this.presenter as LiveEventsPresenter).startRefresh()
        }
    }

    /**
     * Pull to refresh restarts at page 1 and marks the load as a refresh so the response replaces
     * the list.
     */
    override fun onRefresh() {
        (this.view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).setRefreshing(true)
        this.refreshing = true
        this.loadingMore = false
        this.page = 1
        this.loadEvents()
    }

    /**
     * Example: with page 2 shown, this asks for page 3; onMessage or onError steps it back to 2 if
     * the request fails.
     */
    override fun onPagingRequested() {
        this.refreshing = false
        this.loadingMore = true
        ++this.page
        this.loadEvents()
    }

    /**
     * Live events come as one list; category programs are requested with the seo name, 20 and the
     * current page.
     */
    private fun loadEvents() {
        if (this.liveEvent) {
            if (this.presenter != null) {
                (this.presenter as LiveEventsPresenter).loadLiveEvents()
            }
        } else if (this.presenter != null) {
            (this.presenter as LiveEventsPresenter).loadCategoryPrograms(this.mSeoName, 20, this.page)
        }
    }

    /**
     * Both spinners stop first; an empty response shows the no-data message, otherwise the whole
     * list is replaced and paging is turned off because live events arrive in one piece.
     */
    override fun showLiveEvents(response: NLSLiveEventsResponse) {
        (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isRefreshing = false
        (view.findViewById(R.id.list) as NLPagingRecyclerView).setLoading(false)
        val list = response.programs
        if (list == null || list.isEmpty()) {
            this.showNetworkError(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
        } else {
            this.showEmptyState()
            this.items.clear()
            val range = 0 until list.size
            for (index in range) {
                this.items.add(ProgramViewModel(list.get(index)))
            }
            if (this.adapter != null) {
                (this.adapter as EventAdapter).setItems(this.items)
            }
            (view.findViewById(R.id.list) as NLPagingRecyclerView).setMore(false)
        }
    }

    override fun showCategoryPrograms(response: NLSCategoryProgramsResponse) {
        (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isRefreshing = false
        (view.findViewById(R.id.list) as NLPagingRecyclerView).setLoading(false)
        val list = response.programs
        if (list == null || list.isEmpty()) {
            // An empty page after a refresh or paging request leaves the shown list alone; only a
            // plain load shows the message.
            if (!this.refreshing && !this.loadingMore) {
                this.showNetworkError(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
            }
        } else {
            this.showEmptyState()
            // A refresh or first load replaces the list while a paging request appends, so 20
            // items on page 1 plus 20 on page 2 give 40.
            if ((this.refreshing || this.firstLoad) && !this.loadingMore) {
                this.items.clear()
            }
            val range = 0 until list.size
            for (index in range) {
                this.items.add(ProgramViewModel(list.get(index)))
            }
            // After the adapter gets the merged list, the paging indicator stays on only while
            // hasMorePages reports pages past the current one.
            if (this.adapter != null) {
                (this.adapter as EventAdapter).setItems(this.items)
            }
            (view.findViewById(R.id.list) as NLPagingRecyclerView).setMore(this.hasMorePages(response.paging))
        }
    }

    /**
     * Undoes the page increment of a failed paging request so the next request retries that page;
     * the placeholder appears only when no refresh or paging was running, so a list already shown
     * stays visible.
     */
    override fun onMessage(message: String?) {
        if (this.loadingMore) {
            --this.page
        }
        (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isRefreshing = false
        (view.findViewById(R.id.list) as NLPagingRecyclerView).setLoading(false)
        if (!this.refreshing && !this.loadingMore) {
            this.showNoData(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.networkerrormsg"))
        }
    }

    /**
     * Same rollback and spinner reset as onMessage, but the placeholder is shown through
     * showNetworkError.
     */
    override fun onError(throwable: Throwable?) {
        if (this.loadingMore) {
            --this.page
        }
        (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isRefreshing = false
        (view.findViewById(R.id.list) as NLPagingRecyclerView).setLoading(false)
        if (!this.refreshing && !this.loadingMore) {
            this.showNetworkError(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
        }
    }

    companion object Factory {
        /**
         * Packs the seo name, live flag and tracking name into arguments under the keys setupViews
         * reads back.
         */
        fun newInstance(seoName: String?, liveEvent: Boolean, trackName: String): EventFragment {
            val fragment = EventFragment()
            val args = Bundle()
            args.putString("speedway.key.extra_program_seoname", seoName)
            args.putBoolean("com.garlavo.intent.KEY_IS_LIVE_EVENT", liveEvent)
            args.putString("speedway.key.KEY_EXTRA_EVENT_TRACK_NAME", trackName)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A tapped item opens the program detail screen for its seo name.
     */
    override fun accept(t: ProgramViewModel) {
        ProgramDetailActivity.openVideo(this.activity, t.seoName)
    }

    override fun onAction() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * A token change reloads live events from page 1 with the loading layout shown; paged lists
     * are not reloaded here.
     */
    override fun onTokenChanged(token: String?, isUpdate: Boolean) {
        super.onTokenChanged(token, isUpdate)
        if (this.liveEvent) {
            this.showLoadingLayout()
            this.resetPaging()
        }
    }

    /**
     * Registered in setupViews for the time-up broadcast; it only redraws existing rows and does
     * not fetch data.
     */
    inner class EventBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (liveEvent) {
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
