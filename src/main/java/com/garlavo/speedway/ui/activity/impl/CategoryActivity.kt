/*
 * Shows the programs of one category, whose id arrives as the "router_path" extra when
 * startCategory opens a "category" URI through NLRouter. A ComProgramFragment loads the programs
 * and reports back through ProgramsCallback. onResponse fills the header image, name and
 * description, and keeps the response so the collapsing app bar can show its name. onEmpty hides
 * the header.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.android.nlrouter.api.NLRouter
import com.garlavo.android.nlwidgetkit.imageview.NLImageView
import com.garlavo.services.response.NLSCategoryProgramsResponse
import com.garlavo.speedway.R
import com.garlavo.speedway.adapters.ProgramUtils
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.fragment.impl.ComProgramFragment

class CategoryActivity : SWBaseActivity(), ComProgramFragment.ProgramsCallback {

    private var programFragment: ComProgramFragment? = null
    private var category : NLSCategoryProgramsResponse? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_category
    }

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        onLoading()
    }

    private fun onLoading() {

        val categoryId = intent.getStringExtra("router_path")

        // With no category id there is nothing to load, so the activity closes immediately.
        if (categoryId == null) {
            finish()
            return
        }

        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.addOnOffsetChangedListener { appBarLayout, i ->
            // show the category name once the header is (almost) collapsed
            if (Math.abs(i) + 10 > appBarLayout.totalScrollRange) {
                setPlainTitle(category?.name)
            } else {
                setPlainTitle("")
            }
        }

        programFragment = ComProgramFragment.newInstance(categoryId, false, null)


        // commitNow attaches the fragment synchronously, before onHostCreate returns.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_page, programFragment!!).commitNow()

    }

    /**
     * The empty override discards titles passed through setTitle; the category name is shown only
     * through setPlainTitle in the offset listener.
     */
    override fun setTitle(title: String?) {

    }

    override fun onResponse(response: NLSCategoryProgramsResponse?) {
        category=response
        // A null response gives an empty id in the category image URL.
        findViewById<NLImageView>(R.id.iv_category).loadImage(ProgramUtils.getCategoryImageUrl(response?.id ?: ""))


        findViewById<TextView>(R.id.tv_title).text = response?.name


        findViewById<TextView>(R.id.tv_description).text = response?.description


    }

    override fun onEmpty() {
        // The safe call leaves nothing to do if the layout has no top_view.
        findViewById<LinearLayout>(R.id.top_view)?.visibility = View.GONE
    }


    companion object {
        fun startCategory(context: Context, id: String?) {
            NLRouter.open(context, NLRouter.buildUri("category", id, null), false)
        }
    }
}
