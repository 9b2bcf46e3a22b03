/*
 * Builds the home screen's tabbed pager from the menus MenuManager reports as visible, one page
 * per menu. loadCategories runs once the activity exists: it localizes each menu's icon value as
 * the tab title, attaches a CategoryPagerAdapter to the view pager and links the pager to a tab
 * layout taken from this fragment's view or, failing that, from MainActivity. The adapter creates
 * each page on demand and picks the fragment type by position, and navigate can jump the pager to
 * the second page.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlavo.android.nlwidgetkit.layout.NLTabLayout
import com.garlavo.android.nlwidgetkit.viewpager.NLViewPager
import com.garlavo.android.nlwidgetkit.viewpager.adapter.PageFragmentAdapter
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItem
import com.garlavo.app.core.application.manager.MenuManager
import com.garlavo.engine.application.config.MenuElement
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.impl.MainActivity
import com.garlavo.speedway.ui.fragment.SWBaseFragment

class HomeFragment : SWBaseFragment() {

    /**
     * Kept so the pager adapter can read each position's seo name and tooltip when it builds a
     * page.
     */
    private var categories: List<MenuElement>? = null
    private var tabLayout: NLTabLayout? = null
    private var pagerAdapter: HomeFragment.CategoryPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.loadCategories()
    }

    private fun loadCategories() {
        this.categories = MenuManager.getInstance().visibleMenus
        // A null or empty menu list shows the no-data placeholder and leaves the pager without an
        // adapter.
        if (this.categories == null || this.categories!!.isEmpty()) {
            this.showNoData(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.message.nodatamessage"))
        } else {
            this.showEmptyState()
            val titles = ArrayList<String>()
            val menus = this.categories
            val iterator = menus!!.iterator()
            while (iterator.hasNext()) {
                val menu = iterator.next() as MenuElement
                // The menu's icon value is used as the localization key for the tab title.
                titles.add(ConfigManager.LocalizationTable.LocalizationLookup.getString(menu.icon))
            }
            this.pagerAdapter = CategoryPagerAdapter(this.childFragmentManager, titles)
            (view.findViewById(R.id.viewPager) as NLViewPager).adapter = this.pagerAdapter
            // A tab layout inside this fragment's view wins; otherwise the host activity's tab
            // layout is used, which requires the host to be MainActivity.
            this.tabLayout = if (this.view != null) this.view.findViewById(R.id.tabLayout) as NLTabLayout? else null
            if (this.tabLayout == null) {
                this.tabLayout = (this.activity as MainActivity).tabLayout
            }
            if (this.tabLayout != null) {
                (this.tabLayout as NLTabLayout).setupWithViewPager(view.findViewById(R.id.viewPager) as NLViewPager)
            }
        }
    }


    override fun navigate(cls: Class<out Fragment>?, data: Bundle?, caller: Fragment?): Boolean {
        // A route whose "router_host" is "archives" selects the second page, the paged event list,
        // before the usual navigation runs.
        if (cls != null && "archives" == data?.getString("router_host", "")) {
            (view.findViewById(R.id.viewPager) as NLViewPager).currentItem = 1
        }
        return super.navigate(cls, data, caller)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    private inner class CategoryPagerAdapter : PageFragmentAdapter {
        constructor(fm: FragmentManager, pagerTitleList: ArrayList<String>) : super(fm, pagerTitleList) {
        }

        /**
         * Position 0 is a live EventFragment and position 1 a paged one; later positions inside
         * the menu list get a ComProgramFragment, and any position past the list gets a
         * ComProgramFragment with no seo name or tracking name. Null tooltips become an empty
         * string.
         */
        override fun createPageItem(position: Int): PageItem {
            var fragment: PageItem? = null
            if (position == 0) {
                fragment = EventFragment.newInstance(categories?.get(position)?.getLocalizedName("seoName"), true, categories?.get(position)?.tooltip ?: "")
            } else if (position == 1) {
                fragment = EventFragment.newInstance(categories?.get(position)?.getLocalizedName("seoName"), false, categories?.get(position)?.tooltip ?: "")
            } else if (position < categories!!.size) {
                fragment = ComProgramFragment.newInstance(categories?.get(position)?.getLocalizedName("seoName"), true, categories?.get(position)?.tooltip ?: "")
            } else {
                fragment = ComProgramFragment.newInstance(null, true, null)
            }
            return fragment as PageItem
        }
    }
}
