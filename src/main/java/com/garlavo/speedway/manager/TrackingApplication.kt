package com.garlavo.speedway.manager

import android.app.Application
import android.text.TextUtils
import com.garlavo.android.tracking.core.GarlaVoTracker
import com.garlavo.android.tracking.ga.GaTracker
import com.garlavo.android.tracking.qos.QosModule
import com.garlavo.cipher.ConfigValues
import com.garlavo.engine.application.AppComponent
import com.garlavo.engine.application.config.AppConfig
import com.garlavo.engine.application.manager.ConfigManager

class TrackingApplication : AppComponent() {
    override fun onInit(application: Application?) {
        super.onInit(application)
        // The tracker has to exist before getInstance() is used below and in setupTracking.
        GarlaVoTracker.initialize(application, null)

        application?.registerActivityLifecycleCallbacks(
                GarlaVoTracker.getInstance().lifecycleCallbacks
        )

        ConfigManager.getInstance()
                .addListener(object : ConfigManager.ConfigListener {
                    override fun onConfigChanged(configManager: ConfigManager?, config: AppConfig?, ready: Boolean) {
                        // Modules are set up only once the config reports ready; each ready load
                        // runs setupTracking again.
                        if (ready) {
                            setupTracking(application)
                        }
                    }
                })
    }

    private fun setupTracking(application: Application?) {
        val locale = ConfigManager.LocalizationTable.getValue("debugLog")
        // The "debugLog" value is read as a boolean, with true passed as the fallback.
        val debug = ConfigValues.getBoolean(locale, true)

        val tracker = GarlaVoTracker.getInstance().apply {
            setDebugMode(debug)
        }

        var node = "nl.service.qos"
        val qos = ConfigManager.LocalizationTable.getJsonValue(node)
        val qosEnabled = ConfigManager.LocalizationTable.isEnabled(node)

        // A module is registered only when its node exists and is enabled.
        if (qos != null && qosEnabled) {
            tracker.registerModule(
                    QosModule.Builder(application)
                            .setServiceUrl(ConfigManager.LocalizationTable.getUrl(node))
                            .setSampleInterval(getQosConfig("sampleInterval", "30").toLong() * 1000)
                            .setSiteId(getQosConfig("siteID", "Garlavo"))
                            .setProductId(getQosConfig("productID", "Garlavo"))
                            .build()
            )
        }

        node = "nl.service.gaa"
        val gaa = ConfigManager.LocalizationTable.getJsonValue(node)
        val gaaEnabled = ConfigManager.LocalizationTable.isEnabled(node)

        if (gaa != null && gaaEnabled) {
            tracker.registerModule(
                    GaTracker.Builder(getApplication())
                            .setGaTrackId(ConfigManager.LocalizationTable.getValue(node, "gaa"))
                            .build()
            )
        }

    }

    /**
     * A null or empty config value falls back to the given default.
     */
    private fun getQosConfig(key: String, default: String): String {
        return ConfigManager.LocalizationTable.getValue("nl.service.qos", key).let {
            if (!TextUtils.isEmpty(it)) it else default
        }
    }

    companion object
}
