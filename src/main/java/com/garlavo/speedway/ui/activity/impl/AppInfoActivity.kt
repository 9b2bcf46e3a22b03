/*
 * Shows AppInfoFragment as the activity's only content, under a localized title; startInfo
 * launches it with no extras.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlavo.app.core.ui.fragment.AppInfoFragment
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.SWBaseActivity

class AppInfoActivity : SWBaseActivity() {

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        onComplete()
    }

    /**
     * Runs once from onHostCreate and passes two empty strings to AppInfoFragment.newInstance.
     */
    private fun onComplete() {
        addFragment(
            AppInfoFragment.newInstance("", ""),
            ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.appinfotitle")
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_appinfo
    }

    companion object {
        fun startInfo(context: Context) {
            val intent = Intent(context, AppInfoActivity::class.java)
            context.startActivity(intent)
        }
    }
}
