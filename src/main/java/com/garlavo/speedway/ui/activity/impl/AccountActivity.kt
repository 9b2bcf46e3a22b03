/*
 * Hosts the sign-in, forgotten-password and registration fragments, choosing the first one from an
 * integer index that startPage puts in the launching intent. The intent's extras are passed
 * unchanged to whichever fragment is shown. As a callback target, onLoaded swaps to
 * forgot-password and onFailed swaps to registration. onLoading and onError finish the activity,
 * and onComplete does nothing.
 */
package com.garlavo.speedway.ui.activity.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlavo.app.core.callback.CompletionCallback
import com.garlavo.app.core.callback.ErrorCallback
import com.garlavo.app.core.callback.StateCallback
import com.garlavo.app.core.ui.fragment.RegisterFragment
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.services.request2.RegistrationRequest2
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.activity.SWBaseActivity
import com.garlavo.speedway.ui.fragment.impl.AppForgetPasswordFragment
import com.garlavo.speedway.ui.fragment.impl.AppSignFragment

class AccountActivity : SWBaseActivity(), ErrorCallback, CompletionCallback, StateCallback {

    override fun onHostCreate(savedInstanceState: Bundle?) {
        super.onHostCreate(savedInstanceState)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
        }
        showInitialPage()
    }

    private fun showInitialPage() {
        // Without the extra, or with an index other than 0, 1 or 2, no fragment is added and only
        // the bare layout is shown.
        if (intent.hasExtra(extraKey)) {
            // The loginIndex default never applies here, because hasExtra has already confirmed
            // the extra exists.
            when (intent.getIntExtra(extraKey, loginIndex)) {
                loginIndex -> addFragment(
                    AppSignFragment.newInstance(intent.extras),
                    ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.login")
                )
                forgotPasswordIndex -> addFragment(
                    AppForgetPasswordFragment.newInstance(intent.extras),
                    ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.forgotpwd")
                )
                registerIndex -> addFragment(
                    RegisterFragment.newInstance(intent.extras),
                    ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.register")
                )
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_account
    }

    /**
     * Unlike the initial page, which is added, these callback-driven switches replace the current
     * fragment.
     */
    override fun onLoaded() {
        replaceFragment(
            AppForgetPasswordFragment.newInstance(intent.extras),
            ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.forgotpwd")
        )
    }

    override fun onFailed() {
        replaceFragment(
            RegisterFragment.newInstance(intent.extras),
            ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.register")
        )
    }

    override fun onLoading() {
        finish()
    }

    override fun onError(request: RegistrationRequest2?) {
        finish()
    }

    override fun onComplete() {
    }

    companion object {
        /**
         * startPage writes the index under this key and showInitialPage reads it, so both must use
         * the same key.
         */
        val extraKey = "com.garlavo.template.ui.activity.impl.AccountActivity.AccountPageSupportIndex"
        val loginIndex = 0
        val forgotPasswordIndex = 1
        val registerIndex = 2

        @JvmOverloads
        fun startPage(context: Context, index: Int, bundle: Bundle? = null) {
            val intent = Intent(context, AccountActivity::class.java)
            intent.putExtra(extraKey, index)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }
}
