/*
 * Shows one category's programs, or its sub-categories, in a paging grid with pull-to-refresh and
 * an optional dynamic-lead header. Arguments from newInstance choose the category and whether the
 * page sits in a menu; readArguments wires the views and a LiveEventsPresenter, and
 * requestPrograms asks it for pages of 20. The presenter answers through showCategoryPrograms,
 * onMessage or onError, and the refreshing and loadingMore flags tell those handlers whether a
 * first load, a refresh or a next page is in flight. Menu pages load on onSelected, category pages
 * at once, and only category pages send their own page tracking.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlavo.android.nlwidgetkit.customrecyclerview.NLPagingRecyclerView
import com.garlavo.android.nlwidgetkit.customrecyclerview.PagingRecyclerView
import com.garlavo.android.nltracking_plugin.api.PageTracker
import com.garlavo.android.tracking.params.TrackParams
import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.services.bean.NLSPaging
import com.garlavo.services.response.NLSCategoryProgramsResponse
import com.garlavo.services.response.NLSLiveEventsResponse
import com.garlavo.speedway.R
import com.garlavo.speedway.model.CategoryItem
import com.garlavo.speedway.model.DynamicLeadItem
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.presenter.LiveEventsPresenter
import com.garlavo.speedway.ui.activity.impl.CategoryActivity
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity
import com.garlavo.speedway.ui.activity.impl.WebViewActivity
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.callback2.ProgramsView
import com.garlavo.speedway.ui.fragment.SWBaseFragment
import com.garlavo.speedway.ui.widget.CategoryPager
import com.garlavo.speedway.ui.widget.adapter.CategoryAdapter
import com.garlavo.speedway.ui.widget.adapter.ComProgramAdapter
import com.garlavo.speedway.ui.widget.adapter.ItemAdapter

class ComProgramFragment : SWBaseFragment(), SwipeRefreshLayout.OnRefreshListener, PagingRecyclerView.OnPagingRequestedListener, Callback<ProgramViewModel>, ProgramsView, CategoryPager.CategoryClickListener {

    private var categorySeoName: String? = null
    /**
     * Menu pages wait for onSelected, keep pull-to-refresh and may show the dynamic lead header;
     * category pages load in onViewCreated, disable pull-to-refresh and track page views
     * themselves.
     */
    private var fromMenu = true
    private var trackingTag: String? = null
    private var presenter: LiveEventsPresenter? = null
    private var callback: ProgramsCallback? = null
    private var recyclerView: NLPagingRecyclerView? = null
    private var categoryAdapter: ItemAdapter<CategoryItem>? = null
    private var programAdapter: ItemAdapter<ProgramViewModel>? = null
    private val categoryItems = ArrayList<CategoryItem>()
    private val programItems = ArrayList<ProgramViewModel>()
    /**
     * One-based page index sent to the presenter; a refresh or a new selection resets it to 1, and
     * each paging request raises it by one.
     */
    private var page = 1
    /**
     * Together with loadingMore this marks the request in flight: both false means a first load,
     * the only case that shows error screens.
     */
    private var refreshing = false
    private var loadingMore = false
    private var reloadOnResume = true
    /**
     * Last category response, kept so getTrackingPage can report its id and name.
     */
    private var response: NLSCategoryProgramsResponse? = null
    /**
     * Looked up from the view on every access, so it works only while the view exists; before
     * onViewCreated or after the view is gone, view!! throws.
     */
    private val swipe_refresh_layout: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipe_refresh_layout)

    companion object Factory {
        // Packs the seo name, menu flag and tracking tag under the keys that readArguments reads
        // back.
        fun newInstance(categorySeoName: String?, fromMenu: Boolean, trackingTag: String?): ComProgramFragment {
            val fragment = ComProgramFragment()
            val args = Bundle()
            args.putSerializable("speedway.key.KEY_EXTRA_CATEGORY_SEONAME", categorySeoName)
            args.putBoolean("speedway.key.KEY_EXTRA_CATEGORY_IS_FROM_MENU", fromMenu)
            args.putString("speedway.key.KEY_EXTRA_CATEGORY_TRACKING_TAG", trackingTag)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Category pages report the page name plus the id and name of the last response, which are
     * null before any response; menu pages report only the tracking tag.
     */
    override fun getTrackingPage(): TrackParams {
        val params = TrackParams()
        if (!fromMenu) {
            params.put("pageName", "category")
            params.put("id", response?.id)
            params.put("name", response?.name ?: null)
        } else {
            params.put("_trackCategory", trackingTag)
        }
        return TrackParams(params)
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_com_programs, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        showLoadingLayout()
        if (!fromMenu) {
            // Category pages load at once; menu pages wait for onSelected().
            resetPaging()
        }
    }

    /**
     * The host is expected to implement ProgramsCallback for titles and empty notices; clearing it
     * in onDetach means results that arrive later reach no host.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        callback = findHost(ProgramsCallback::class.java)
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onSelected() {
        super.onSelected()
        reloadOnResume = true
        if (fromMenu) {
            resetPaging()
        }
    }

    /**
     * Starts a fresh first load: both flags false, so a failure shows the error screen, and page
     * 1, so the lists are replaced rather than extended.
     */
    private fun resetPaging() {
        refreshing = false
        loadingMore = false
        page = 1
        requestPrograms()
    }

    /**
     * Besides reading arguments this sets up views, adapters and the presenter, so it needs the
     * inflated view and must run from onViewCreated.
     */
    private fun readArguments() {
        categorySeoName = arguments.getString("speedway.key.KEY_EXTRA_CATEGORY_SEONAME")
        fromMenu = arguments.getBoolean("speedway.key.KEY_EXTRA_CATEGORY_IS_FROM_MENU")
        trackingTag = arguments.getString("speedway.key.KEY_EXTRA_CATEGORY_TRACKING_TAG")
        if (!fromMenu) {
            disableTracking()
        }
        showLoadingLayout()
        programAdapter = ComProgramAdapter(activity, programClickListener)
        categoryAdapter = CategoryAdapter(activity, categoryClickListener)
        recyclerView = view?.findViewById(R.id.list)
        swipe_refresh_layout.setOnRefreshListener(this)
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary)
        recyclerView?.setIndicator(R.layout.comp_more_page_loading)
        recyclerView?.setPagingEnabled(true)
        recyclerView?.setMore(true)
        recyclerView?.setOnPagingRequestedListener(this)
        // A new presenter is attached to this view on each call and destroyed in onDestroyView.
        presenter = LiveEventsPresenter()
        presenter?.attachView(this)
        if (!fromMenu) {
            swipe_refresh_layout.isEnabled = false
        }
    }

    private val programClickListener = object : Callback<ProgramViewModel> {
        override fun accept(t: ProgramViewModel) {
            ProgramDetailActivity.openVideo(activity, t.seoName)
        }
    }

    private val categoryClickListener = object : Callback<CategoryItem> {
        override fun accept(t: CategoryItem) {
            CategoryActivity.startCategory(activity, t.seoName)
        }
    }

    /**
     * Requests 20 items of the current page; the answer arrives later in showCategoryPrograms,
     * onMessage or onError.
     */
    private fun requestPrograms() {
        presenter?.loadCategoryPrograms(categorySeoName, 20, page)
    }

    /**
     * Pull-to-refresh reloads page 1 with refreshing set, so the lists are replaced, but a failure
     * leaves the current content instead of showing an error screen.
     */
    override fun onRefresh() {
        swipe_refresh_layout.isRefreshing = true
        refreshing = true
        loadingMore = false
        page = 1
        requestPrograms()
    }

    /**
     * Advances to the next page before requesting it, so page 2 becomes 3, and sets loadingMore so
     * the result is appended.
     */
    override fun onPagingRequested() {
        refreshing = false
        loadingMore = true
        page++
        requestPrograms()
    }

    fun createLayoutManager(): RecyclerView.LayoutManager {
        // With six spans a cell of 2 gives three columns per row on tablets, while a span of 6
        // fills the whole row.
        val gridLayoutManager = GridLayoutManager(activity, 6)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // On phones every item takes a full row; otherwise only the lead header at
                // position 0 does.
                return if (DeviceManager.getInstance().isPhone || (dynamicLeadShown && position == 0)) 6 else 2
            }
        })
        return gridLayoutManager
    }

    /**
     * Any answer stops the refresh spinner and the paging indicator; only a failed first load
     * replaces the screen and tells the host the page is empty.
     */
    override fun onMessage(message: String) {
        swipe_refresh_layout.isRefreshing = false
        recyclerView?.setLoading(false)
        if (!refreshing && !loadingMore) {
            showNoData(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.networkerrormsg"))
            callback?.onEmpty()
        }
    }

    /**
     * Same flow as onMessage: the spinners stop, and the error screen and onEmpty appear only when
     * neither a refresh nor paging was running.
     */
    override fun onError(e: Throwable) {
        swipe_refresh_layout.isRefreshing = false
        recyclerView?.setLoading(false)
        if (!refreshing && !loadingMore) {
            showNetworkError(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
            callback?.onEmpty()
        }
    }

    /**
     * A program lead opens its detail screen and a link lead opens a web page; a lead that is
     * neither does nothing.
     */
    override fun onCategoryClick(uiDynamicLead: DynamicLeadItem) {
        if (uiDynamicLead.isProgram) {
            ProgramDetailActivity.openVideo(activity, uiDynamicLead.program?.seoName)
        } else if (uiDynamicLead.isLink) {
            WebViewActivity.openPage(activity, uiDynamicLead.link, uiDynamicLead.title, "")
        }
    }

    /**
     * Elvis binds tighter than <, so a missing paging block compares against 0 and gives false;
     * page 2 of 3 gives true, page 3 of 3 gives false.
     */
    fun hasMorePages(paging: NLSPaging?): Boolean {
        return page < paging?.totalPages ?: 0
    }

    /**
     * Stores the response, tracks and updates the title first, then fills the grid from
     * sub-categories when there are any and from programs otherwise.
     */
    override fun showCategoryPrograms(response: NLSCategoryProgramsResponse) {
        swipe_refresh_layout.isRefreshing = false
        recyclerView?.setLoading(false)
        val programs = response.programs
        val subCategories = response.subCategories
        this.response = response
        trackPageView()
        updateTitle(response)
        // Content exists if either list has items; an empty answer shows an error only on a first
        // load.
        if (programs != null && !programs.isEmpty() || subCategories != null && !subCategories.isEmpty()) {
            showEmptyState()
            recyclerView?.setMore(hasMorePages(response.paging))
            val dynamicLeads = ArrayList<DynamicLeadItem>()
            // The header is used only on menu pages whose response has a non-empty dynamic lead
            // list.
            dynamicLeadShown = response.dynamicLead != null && !response.dynamicLead.isEmpty() && fromMenu
            // The layout and the header are rebuilt only for a first load or a refresh; later
            // pages only add rows to the existing grid.
            if (!loadingMore) {
                recyclerView?.setLayoutManager(createLayoutManager())
            }
            if (!loadingMore) {
                if (dynamicLeadShown) {
                    for (i in 0 until response.dynamicLead.size) {
                        // Each lead is kept only if it is enabled for the current device type.
                        if (DeviceManager.getInstance().isPhone) {
                            if (response.dynamicLead[i].isPhoneEnable) {
                                dynamicLeads.add(DynamicLeadItem(response.dynamicLead[i]))
                            }
                        } else {
                            if (response.dynamicLead[i].isTabletEnable) {
                                dynamicLeads.add(DynamicLeadItem(response.dynamicLead[i]))
                            }
                        }
                    }
                    // A refresh reuses the existing pager; a first load creates a new one that
                    // reports clicks back to this fragment.
                    if (!refreshing) {
                        leadAdapter = CategoryPager(activity, recyclerView!!, this)
                    }
                    // Removing before adding keeps a single header when the same pager view is
                    // added again.
                    recyclerView?.removeHeaderView(leadAdapter?.rootView)
                    recyclerView?.addHeaderView(leadAdapter?.rootView)
                    leadAdapter?.bindCategories(dynamicLeads)
                } else {
                    if (leadAdapter != null) {
                        recyclerView?.removeHeaderView(leadAdapter?.rootView)
                    }
                }
            }
            // Sub-categories take precedence, so when both lists are present only the categories
            // are shown.
            if (subCategories != null && !subCategories.isEmpty()) {
                // Category items are cleared on any load except paging, so reloading does not
                // duplicate them.
                if ((refreshing || reloadOnResume) && !loadingMore) {
                    categoryItems.clear()
                }
                for (i in 0 until subCategories.size) {
                    val category = subCategories[i]
                    val item = CategoryItem(category)
                    categoryItems.add(item)
                }
                if (!loadingMore) {
                    recyclerView?.setAdapter(categoryAdapter)
                }
                categoryAdapter?.setItems(categoryItems)
            } else {
                // The outer check passed with no sub-categories here, so programs holds at least
                // one item.
                if (programs == null) {
                    throw NullPointerException()
                }
                // A first load or a refresh replaces the list; only paging appends.
                if (!loadingMore) {
                    programItems.clear()
                }
                for (j in 0 until programs.size) {
                    val program = programs[j]
                    programItems.add(ProgramViewModel(program))
                }
                if (!loadingMore) {
                    recyclerView?.setAdapter(programAdapter)
                }

                // The adapter receives the whole accumulated list, for example 20 items after page
                // 1 and 40 after page 2.
                programAdapter?.setItems(programItems)
            }
        } else {
            if (!refreshing && !loadingMore) {
                showNetworkError(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
            }
        }
    }

    /**
     * Passes the response to the host, then sets the shows title when sub-categories exist and the
     * episode title otherwise; nothing happens once the fragment has no activity.
     */
    fun updateTitle(response: NLSCategoryProgramsResponse?) {
        if (activity != null) {
            val subCategories = response?.subCategories
            callback?.onResponse(response)
            if (subCategories != null && !subCategories.isEmpty()) {
                callback?.setTitle(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.shows"))
            } else {
                callback?.setTitle(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.episode"))
            }
        }
    }

    override fun showLiveEvents(response: NLSLiveEventsResponse) {}

    private var leadAdapter: CategoryPager? = null
    private var dynamicLeadShown = false

    /**
     * Destroys the presenter together with the view, because its results update views looked up
     * from that view.
     */
    override fun onDestroyView() {
        presenter?.destroy()
        super.onDestroyView()
    }

    /**
     * Does the same as programClickListener and opens the program's detail screen by its seo name.
     */
    override fun accept(t: ProgramViewModel) {
        ProgramDetailActivity.openVideo(activity, t.seoName)
    }

    /**
     * Host contract: onResponse gets every category response, setTitle gets a localized title and
     * onEmpty signals a failed first load.
     */
    interface ProgramsCallback {
        fun onResponse(response: NLSCategoryProgramsResponse?)
        fun setTitle(title: String?)
        fun onEmpty()
    }

    override fun onStart() {
        super.onStart()
    }

    private var trackingSent = false
    /**
     * Only category pages track, and only after a response has arrived, so id and name are filled;
     * trackingSent lets onStop send a stop only after a start.
     */
    fun trackPageView() {
        if (!fromMenu) {
            PageTracker.trackStart(javaClass, getTrackingPage())
            trackingSent = true
        }
    }

    override fun onStop() {
        super.onStop()
        if (!fromMenu && trackingSent) {
            PageTracker.trackStop(javaClass, getTrackingPage())
        }
    }
}
