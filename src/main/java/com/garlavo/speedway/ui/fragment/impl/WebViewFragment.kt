/*
 * Shows a single web page in an NLWebView, with the address, title and tracking title passed in
 * through the arguments bundle. create writes the three strings under fixed keys. bindViews reads
 * them back once the view exists and loads the address, and getTrackingPage reports the tracking
 * title as the page category.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlavo.android.nlwidgetkit.webview.NLWebView
import com.garlavo.android.tracking.params.TrackParams
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.fragment.SWBaseFragment

class WebViewFragment : SWBaseFragment() {
    private var webView: NLWebView? = null
    private var url: String? = null
    private var title: String? = null
    private var trackTitle: String? = null

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View?) {
        webView = view?.findViewById(R.id.webview)
        // arguments is read here without a null check, so the fragment must be built through
        // create or given a bundle with these keys. A missing key yields null.
        url = arguments.getString("com.garlavo.intent.extra.EXTRA_BROWER_URL")
        title = arguments.getString("com.garlavo.intent.extra.EXTRA_BROWER_TITLE")
        trackTitle = arguments.getString("com.garlavo.intent.extra.EXTRA_BROWER_TRACKTITLE")

        webView?.setControllerStatus(false)
        webView?.loadUrl(url)
    }

    override fun getTrackingPage(): TrackParams {
        val params = TrackParams()
        // trackTitle stays null until bindViews has run.
        params.put("_trackCategory", trackTitle)
        return TrackParams(params)
    }

    companion object Factory {
        /**
         * url and title may be null; trackTitle only feeds the tracking category.
         */
        fun create(url: String?, title: String?, trackTitle: String?): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("com.garlavo.intent.extra.EXTRA_BROWER_URL", url)
            args.putString("com.garlavo.intent.extra.EXTRA_BROWER_TITLE", title)
            args.putString("com.garlavo.intent.extra.EXTRA_BROWER_TRACKTITLE", trackTitle)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
