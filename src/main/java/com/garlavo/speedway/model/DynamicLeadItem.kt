/*
 * Exposes a possibly null dynamic lead to the UI. Text, link and program pass through null-safely,
 * flags default to false, and two image URLs come from one template.
 */
package com.garlavo.speedway.model

import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.services.bean.NLSDynamicLead
import com.garlavo.services.bean.NLSProgram
import com.garlavo.speedway.adapters.ProgramUtils

class DynamicLeadItem(private val lead: NLSDynamicLead?) {

    val title: String?
        get() = lead?.title

    val description: String?
        get() = lead?.description

    val imageUrl : String?
        get() =
            ConfigManager.LocalizationTable.getUrl("nl.image.path.dl", ConfigManager.LocalizationTable.Params.of("id", lead?.id)
                .put("deviceType", ProgramUtils.getDeviceType() )
                .put("imgSize", "_es"))


    /**
     * Same template, id and device type as imageUrl; only the size suffix differs, "_eb" here
     * versus "_es".
     */
    val bannerImageUrl : String?
        get() =
            ConfigManager.LocalizationTable.getUrl("nl.image.path.dl", ConfigManager.LocalizationTable.Params.of("id", lead?.id)
                .put("deviceType", ProgramUtils.getDeviceType() )
                .put("imgSize", "_eb"))


    val link: String?
        get() = lead?.link

    /**
     * A null lead counts as neither a program nor a link.
     */
    val isProgram: Boolean
        get() = lead?.isProgram ?: false

    val isLink: Boolean
        get() = lead?.isLink ?: false

    val program: NLSProgram?
        get() = lead?.program
}
