/*
 * Serializable wrapper over a possibly null category, with null-safe text fields and a templated
 * image URL.
 */
package com.garlavo.speedway.model

import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.services.bean.NLSCategory
import java.io.Serializable

class CategoryItem(private val category: NLSCategory?) : Serializable {

    val seoName: String?
        get() = category?.seoName

    val name: String?
        get() = category?.name

    val description: String?
        get() = category?.description

    /**
     * The template gets the category id, a phone or tablet suffix from DeviceManager, and a fixed
     * size suffix. A null category passes a null id.
     */
    val imageUrl : String
        get() =
            ConfigManager.LocalizationTable.getUrl("nl.image.path.category", ConfigManager.LocalizationTable.Params.of("cid", category?.id)
                .put("deviceType", if (DeviceManager.getInstance().isPhone) "_android" else "_androidtab")
                .put("imgSize", "_es"))


}
