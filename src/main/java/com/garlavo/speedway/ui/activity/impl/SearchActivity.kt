/*
 * Runs the search screen: a SearchView at the top and a PreSearchFragment below that receives the
 * queries. onHostCreate calls onTrigger, which looks up the views, configures the SearchView,
 * creates a Handler and adds the fragment. Every text change or submit cancels the pending search
 * runnable and posts a new one, so only the latest text reaches the fragment.
 */
package com.garlavo.speedway.ui.activity.impl

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.SearchView
import android.widget.ImageView
import com.garlavo.app.core.helper.DialogHelper
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.fragment.impl.PreSearchFragment

open class SearchActivity : SWBaseActivity() {
    private lateinit var searchView: SearchView
    private lateinit var preSearchFragment: PreSearchFragment

    override fun getLayoutResId(): Int {
        return R.layout.activity_search
    }

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        onTrigger()
    }

    private lateinit var handler: Handler
    private lateinit var searchRunnable: Runnable

    private lateinit var closeButton: ImageView

    /**
     * setupToolbar registers the query listener that uses handler and preSearchFragment, which are
     * assigned on the following lines.
     */
    fun onTrigger() {
        searchView = findViewById(R.id.search_view)
        closeButton = findViewById(R.id.search_close_btn)
        setupToolbar()
        // Bound to the looper of the creating thread, so the search runnables run on the UI
        // thread.
        handler = Handler()
        preSearchFragment = PreSearchFragment.create()
        addFragment(preSearchFragment, "")
    }

    fun setupToolbar() {

        closeButton.setImageResource(R.drawable.icon_action_bar_navigation_search_clear)
        searchView.setIconifiedByDefault(false)
        searchView.queryHint =
            ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.search.placeHolder")
        searchView.isFocusable = true
        searchView.requestFocus()
        searchView.isIconified = true
        searchView.requestFocusFromTouch()
        searchView.isSubmitButtonEnabled = true
        searchView.onActionViewExpanded()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled by this listener.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView.clearFocus()
                DialogHelper.hideKeyboard(this@SearchActivity, searchView)
                scheduleSearch(query, true)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {

                scheduleSearch(newText, false)
                return true
            }
        })
    }

    // Submitted queries run at once; typed text is debounced by a second.
    private fun scheduleSearch(text: String, submitted: Boolean) {
        // No runnable exists before the first query, so the isInitialized check avoids touching an
        // unset lateinit.
        if (::searchRunnable.isInitialized) {
            handler.removeCallbacks(searchRunnable)
        }
        searchRunnable = object : Runnable {
            override fun run() {
                if (submitted) {
                    preSearchFragment.onMessage(text)
                } else {
                    preSearchFragment.onQueryChanged(text)
                }
            }
        }
        // Typing "a" then "ab" within a second cancels the first post, so only "ab" reaches
        // onQueryChanged after 1000 ms; a submit still goes through the handler queue rather than
        // running inline.
        handler.postDelayed(searchRunnable, if (submitted) 0 else 1000)
    }

    companion object {

    }
}
