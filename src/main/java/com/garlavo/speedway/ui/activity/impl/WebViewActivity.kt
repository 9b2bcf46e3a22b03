/*
 * Opens a web page inside a WebViewFragment. openPage packs the url, title and trackTitle into
 * intent extras, and onHostCreate reads them back with the same keys to build the fragment. Any of
 * the three may be null.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.fragment.impl.WebViewFragment

class WebViewActivity : SWBaseActivity() {

    companion object Navigator {
        /**
         * The extra keys must match those read in onHostCreate exactly, or the fragment receives
         * null.
         */
        fun openPage(context: Context, url: String?, title: String?, trackTitle: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("com.garlavo.intent.extra.EXTRA_BROWER_TITLE", title)
            intent.putExtra("com.garlavo.intent.extra.EXTRA_BROWER_URL", url)
            intent.putExtra("com.garlavo.intent.extra.EXTRA_BROWER_TRACKTITLE", trackTitle)
            context.startActivity(intent)
        }
    }

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        val title = intent.getStringExtra("com.garlavo.intent.extra.EXTRA_BROWER_TITLE")
        val url = intent.getStringExtra("com.garlavo.intent.extra.EXTRA_BROWER_URL")
        val trackTitle = intent.getStringExtra("com.garlavo.intent.extra.EXTRA_BROWER_TRACKTITLE")
        // The page title is passed again as addFragment's second argument.
        addFragment(WebViewFragment.create(url, title, trackTitle), title)
    }
	override fun getLayoutResId(): Int {
		return R.layout.activity_webview
	}

}
