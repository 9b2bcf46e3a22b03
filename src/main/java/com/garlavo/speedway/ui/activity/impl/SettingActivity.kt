/*
 * Settings screen: at creation it adds a SettingFragment, and an EventListener trigger swaps in an
 * OrderHistoryFragment. The companion's openSettings starts the activity with an explicit intent.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.callback.EventListener
import com.garlavo.speedway.ui.fragment.impl.OrderHistoryFragment
import com.garlavo.speedway.ui.fragment.impl.SettingFragment

open class SettingActivity : SWBaseActivity(), EventListener {


    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        setupToolbar()
    }


    private fun setupToolbar() {
        addFragment(
            SettingFragment.create(),
            "nl.ui.settings"
        )
    }

    override fun onTrigger() {
        // Replaces rather than adds, so the order history takes the place of the current fragment
        // in the container.
        replaceFragment(OrderHistoryFragment.newInstance(null), "nl.p.setting.orderhistory")
    }

    companion object Navigator {
        fun openSettings(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
