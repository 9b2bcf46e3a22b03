/*
 * Home screen: HomeFragment is added in post-create, and the tab layout becomes readable there.
 * AppRater records a launch on each creation and checks on every onStart whether to show its
 * prompt. The options menu's setting item opens settings. navigate opens a router URI from the
 * bundle on an SWBaseFragment reference and clears this activity's intent extras before delegating
 * to the base class.
 */
package com.garlavo.speedway.ui.activity.impl

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem
import com.garlavo.android.nlwidgetkit.layout.NLTabLayout
import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.engine.rating.AppRater
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.fragment.SWBaseFragment
import com.garlavo.speedway.ui.fragment.impl.HomeFragment

class MainActivity : SWBaseActivity() {

    /**
     * The setter is private; the field stays null until onHostPostCreate finds the view.
     */
    var tabLayout: NLTabLayout? = null
        private set

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        onLoading()
        // Runs on every creation, including recreation after a configuration change.
        AppRater.recordLaunch()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun onHostPostCreate(savedInstanceState: Bundle?) {
        super.onHostPostCreate(savedInstanceState)
        tabLayout = findViewById(R.id.tabLayout)
        addFragment(HomeFragment.create(), "")
    }

    override fun onStart() {
        super.onStart()
        AppRater.showIfReady(this)
    }

    private fun onLoading() {

    }

    /**
     * Always returns true.
     */
    override fun handleBack(): Boolean {
        return true
    }

    override fun getNavigationIconRes(): Int {
        // Tablets show the header logo as the navigation icon, and phones show a transparent
        // drawable.
        return if (DeviceManager.getInstance().isTablet()) R.drawable.header_logo else R.drawable.transparent
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.setting_view) {
            SettingActivity.openSettings(this)

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun navigate(clazz: Class<out Fragment>?, intent: Bundle?, reference: Fragment?): Boolean {
        // A null class returns false before the intent extras are touched.
        if (clazz == null) return false
        // For SWBaseFragment references, the bundle's "router_full_uri", when it has one, is
        // opened before navigating.
        if (reference is SWBaseFragment) {
            // A null bundle, or one without "router_full_uri", skips openUri.
            val uri = if (intent != null) intent.getParcelable<Uri>("router_full_uri") else null
            if (uri != null) reference.openUri(uri)
        }
        // Every navigation with a non-null class replaces this activity's intent extras with an
        // empty bundle, so later reads of getIntent() find no extras.
        getIntent().replaceExtras(Bundle())
        return super.navigate(clazz, intent, reference)
    }
}
