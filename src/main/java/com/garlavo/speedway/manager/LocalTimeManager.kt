/*
 * Keeps an app-wide on/off flag for local time. The flag is loaded from preferences at init, with
 * true as the default, and is saved back and announced to registered listeners on each change.
 * setUseLocalTime writes the field, persists it and then notifies, so a listener reading
 * isUseLocalTime in onAction sees the new value.
 */
package com.garlavo.speedway.manager

import android.app.Application
import android.content.Context
import com.garlavo.app.core.preferences.PreferenceHelper
import com.garlavo.engine.application.AppComponent
import com.garlavo.speedway.ui.callback.ActionListener
import java.util.concurrent.CopyOnWriteArrayList

class LocalTimeManager : AppComponent() {
    /**
     * Copy-on-write list, so a listener may add or remove listeners inside onAction without
     * disturbing the loop that is running.
     */
    private val listeners = CopyOnWriteArrayList<ActionListener>()

    private var useLocalTime = true

    override fun onInit(application: Application?) {
        super.onInit(application)

        useLocalTime = PreferenceHelper.getBoolean(application, USE_LOCAL_TIME, true)
    }

    fun notifyListeners() {
        listeners.forEach {
            it.onAction()
        }
    }

    fun addListener(listener: ActionListener) {
        if (!(listener in listeners)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ActionListener) {
        listeners.remove(listener)
    }

    fun setUseLocalTime(context: Context, useLocalTime: Boolean) {
        this.useLocalTime = useLocalTime

        PreferenceHelper.putBoolean(context, USE_LOCAL_TIME, useLocalTime)

        notifyListeners()
    }

    val isUseLocalTime: Boolean?
        get() = useLocalTime

    companion object {
        private const val USE_LOCAL_TIME = "uselocalTime"

        fun getInstance(): LocalTimeManager =
                AppComponent.ComponentRegistry.get("lib.manager.local.time") as LocalTimeManager
    }
}
