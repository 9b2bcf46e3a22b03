/*
 * Builds a swipeable pager of category cards from a list of items and passes card clicks to an
 * optional listener. Nothing appears until bindCategories runs. It inflates one binding per item
 * up front, stores them in the shared categories list, installs a fresh inner adapter that reads
 * that list, and links the dots view. The adapter never inflates anything itself; it only attaches
 * and detaches these prebuilt card views.
 */
package com.garlavo.speedway.ui.widget

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.app.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlavo.android.nlwidgetkit.viewpager.NLPagerDotsView
import com.garlavo.android.nlwidgetkit.viewpager.NLViewPager
import com.garlavo.speedway.R
import com.garlavo.speedway.binding.BaseItemBinding
import com.garlavo.speedway.model.DynamicLeadItem

class CategoryPager(context: Activity, parent: ViewGroup, listener: CategoryClickListener?) {
    private val context: Context = context
    private val inflater: LayoutInflater = LayoutInflater.from(this.context)
    /**
     * The parent is passed only for layout params (attachToRoot is false), so the caller must add
     * rootView to a hierarchy itself.
     */
    val rootView: View = inflater.inflate(R.layout.comp_show_dl, parent, false)

    private var viewPager: NLViewPager? = rootView.findViewById(R.id.view_pager_cyclic) as NLViewPager?
    private var pagerDots: NLPagerDotsView? = rootView.findViewById(R.id.pager_dots) as NLPagerDotsView?

    private var categories: MutableList<BaseItemBinding>? = null
    val listener: CategoryClickListener?= listener

    interface CategoryClickListener {
        fun onCategoryClick(item: DynamicLeadItem)
    }

    fun bindCategories(items: List<DynamicLeadItem>?) {
        // A null or empty list removes the adapter instead of showing an empty pager.
        if (items != null && !items.isEmpty()) {
            // Every card is built before paging starts, so a list of 3 items yields 3 bindings
            // that are reused for the pager's lifetime.
            categories = ArrayList<BaseItemBinding>(items.size)
            for (item in items) {
                categories?.add(createCategoryView(item))
            }
            // A new adapter is set on each bind so the pager reads the new count.
            viewPager?.setAdapter(CategoryPagerAdapter())
            viewPager?.setDotsView(pagerDots)

        } else {
            viewPager?.setAdapter(null)
        }
    }

    private fun createCategoryView(item: DynamicLeadItem): BaseItemBinding {
        // The cast requires the item layout to generate a BaseItemBinding; otherwise it throws
        // ClassCastException.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.item_category_dl, viewPager, false) as BaseItemBinding
        binding.setItem(item)
        binding.root.setOnClickListener(object : View.OnClickListener{
            public override fun onClick(v: View) {
                listener?.onCategoryClick(item)
            }
        })
        return binding
    }

    private inner class CategoryPagerAdapter() : PagerAdapter() {

        override fun getCount(): Int {
            return if (categories != null) categories!!.size else 0
        }

        /**
         * Pages are keyed by their binding, so a view matches only that binding's root.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === (`object` as ViewDataBinding).root
        }

        fun createPage(container: ViewGroup, position: Int): BaseItemBinding? {
            var binding: BaseItemBinding? = null
            if (categories != null) {
                binding = categories!![position]
            }
            container.addView(binding?.root)
            return binding
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any? {
            return createPage(container, position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only the view is detached; the binding stays in categories, so returning to a
            // position re-adds the same card.
            container.removeView((`object` as ViewDataBinding).root)
        }
    }
}
