/*
 * Builds the settings screen from two lists of menu rows: an account section that depends on the
 * sign-in state and a "more" section, plus a version line. Each row is an item_menu layout bound
 * to an ItemState, with this fragment as its click handler (accept) and its toggle handler
 * (onMessage). Both handlers dispatch on the string key stored in the row. bindViews registers the
 * fragment as a session listener so that sign-in changes rebuild the account section, and
 * onDestroyView removes that registration.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.content.Context
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.app.core.application.manager.ApiManager
import com.garlavo.app.core.ui.fragment.AccountSignOutDialogFragment
import com.garlavo.cipher.ConfigProvider
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup
import com.garlavo.speedway.R
import com.garlavo.speedway.binding.ItemMenuBinding
import com.garlavo.speedway.manager.LocalTimeManager
import com.garlavo.speedway.model.ItemState
import com.garlavo.speedway.ui.activity.impl.AccountActivity
import com.garlavo.speedway.ui.activity.impl.AppInfoActivity
import com.garlavo.speedway.ui.activity.impl.WebViewActivity
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.callback.EventListener
import com.garlavo.speedway.ui.callback.MessageListener
import com.garlavo.speedway.ui.fragment.SWBaseFragment

class SettingFragment : SWBaseFragment(), ApiManager.SessionListener, Callback<ItemState>, MessageListener {

    private var userMenuTitle: TextView? = null
    private var userMenuContent: LinearLayout? = null
    private var moreMenuTitle: TextView? = null
    private var moreMenuContent: LinearLayout? = null
    private var inflater: LayoutInflater? = null
    private var versionText: TextView? = null
    /**
     * Host listener from findHost. Only the order history row uses it, and when it is null that
     * row does nothing.
     */
    private var navigator: EventListener? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        navigator = findHost(EventListener::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View?) {
        inflater = LayoutInflater.from(context)
        userMenuContent = view?.findViewById(R.id.user_menu_content)
        userMenuTitle = view?.findViewById(R.id.user_menu_title)
        moreMenuContent = view?.findViewById(R.id.more_menu_content)
        moreMenuTitle = view?.findViewById(R.id.more_menu_title)
        versionText = view?.findViewById(R.id.version_text)
        // The localized label and the version name from ConfigProvider, joined by one space.
        versionText?.text =
                LocalizationLookup.getString("nl.p.setting.version") + " " + ConfigProvider.getVersionName(activity)
        renderAccountMenu()
        renderMoreMenu()
        // Registered after the first render. The matching removal is in onDestroyView, so each
        // created view registers once.
        ApiManager.getInstance().addSessionListener(this)
    }

    private fun renderAccountMenu() {
        userMenuTitle?.text = LocalizationLookup.getString("nl.p.setting.my.account")
        // Clearing the section first lets onLoginStateChanged call this again without duplicating
        // rows.
        userMenuContent?.removeAllViews()
        val authResponse = ApiManager.getInstance().authResponse
        // A null auth response counts as signed out and leaves a single sign-in row, flagged as
        // last so no separator follows it.
        if (authResponse == null) {
            addMenuItem(userMenuContent, ItemState(
                ItemState.getDefaultState(), "kSign", LocalizationLookup.getString("nl.ui.login"), ""), true)
        } else {
            // When signed in, the first row shows the username, followed by order history and then
            // logout, which is flagged as last.
            addMenuItem(userMenuContent, ItemState(
                ItemState.getDefaultState(), "kAccount", authResponse.username, ""))

            addMenuItem(
                userMenuContent, ItemState(
                    ItemState.getDefaultState(), "kOrderHistory",
                    LocalizationLookup.getString("nl.p.setting.orderhistory"), ""
                )
            )
            addMenuItem(
                userMenuContent, ItemState(
                    ItemState.getDefaultState(), "kLogout", LocalizationLookup.getString("nl.ui.logout"), ""
                ), true
            )
        }
    }

    private fun renderMoreMenu() {
        moreMenuTitle?.text = LocalizationLookup.getString("nl.p.setting.more")
        moreMenuContent?.removeAllViews()
        // The local time row shows the current LocalTimeManager setting, and changes to its toggle
        // come back through onMessage under the key kLocalTime.
        addMenuItem(
            moreMenuContent,
            ItemState(
                ItemState.getState(),
                "kLocalTime",
                LocalizationLookup.getString("nl.p.setting.local.time"),
                "",
                false,
                true,
                LocalTimeManager.getInstance().isUseLocalTime
            )
        )
        addMenuItem(
            moreMenuContent,
            ItemState(
                ItemState.getState(),
                "kHelp",
                LocalizationLookup.getString("nl.p.setting.questions"),
                "",
                true
            )
        )
        addMenuItem(
            moreMenuContent,
            ItemState(
                ItemState.getState(),
                "kTerms",
                LocalizationLookup.getString("nl.p.setting.terms.use"),
                "",
                true
            )
        )
        addMenuItem(
            moreMenuContent,
            ItemState(
                ItemState.getState(),
                "kAppInfo",
                LocalizationLookup.getString("nl.ui.appinfotitle"),
                ""
            ),
            true
        )

    }

    /**
     * Rows are inflated without a parent, so layout params on item_menu's root are dropped and the
     * LinearLayout defaults apply. Separators get explicit full-width params two pixels high and
     * are added after every row not flagged isLast.
     */
    fun addMenuItem(layout: LinearLayout?, menu: ItemState, isLast: Boolean = false) {
        val itemView = inflater?.inflate(R.layout.item_menu, null) as View
        val binding = DataBindingUtil.bind<ItemMenuBinding>(itemView)
        binding.setItem(menu)
        binding.setClickHandler(this)
        binding.setCheckHandler(this)
        layout?.addView(binding.root)
        if (!isLast) {
            val separator = inflater?.inflate(R.layout.item_menu_separator, null) as View
            layout?.addView(
                separator,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2)
            )
        }
    }

    override fun accept(menu: ItemState) {

        // Dispatches on the title field, which holds the key given as the second ItemState
        // argument, not the displayed text. Keys with no branch here, such as kAccount, do
        // nothing.
        when (menu.title) {
            "kSign" -> {
                AccountActivity.startPage(context, AccountActivity.loginIndex)
            }
            "kLogout" -> {
                AccountSignOutDialogFragment.newInstance().show(fragmentManager, "SignOut")
            }
            "kOrderHistory" -> {
                navigator?.onTrigger()
            }
            "kHelp" -> {
                // Help and terms open a web page whose address comes from the localization table,
                // and pass the row's description and a fixed name as the remaining arguments.
                WebViewActivity.openPage(
                    context,
                    LocalizationTable.getValue("nl.service.faq"),
                    menu.description,
                    "faq"
                )
            }
            "kTerms" -> {
                WebViewActivity.openPage(
                    context,
                    LocalizationTable.getValue("nl.service.tos"),
                    menu.description,
                    "tos"
                )
            }
            "kAppInfo" -> {
                AppInfoActivity.startInfo(context)
            }
        }
    }

    override fun onDestroyView() {
        ApiManager.getInstance().removeSessionListener(this)
        super.onDestroyView()
    }

    /**
     * Only the account section depends on sign-in state, so the "more" section is left as it is.
     */
    override fun onLoginStateChanged(isLoggedIn: Boolean) {
        renderAccountMenu()
    }

    override fun onTokenChanged(token: String?, connectionState: Boolean) {

    }

    companion object Factory {
        fun create(): SettingFragment {
            val fragment = SettingFragment()
            return fragment
        }

    }

    override fun onMessage(id: String, value: Boolean) {
        // Only the local time toggle is handled, and its new value is saved through
        // LocalTimeManager with the activity.
        when (id) {
            "kLocalTime" -> {
                LocalTimeManager.getInstance().setUseLocalTime(activity, value)
            }
        }
    }

}
