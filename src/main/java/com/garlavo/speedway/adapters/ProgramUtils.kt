/*
 * Maps a nullable NLSProgram to what list and detail screens need: an integer availability status,
 * begin and end times parsed as GMT dates, a DVR flag, and image URLs. Status is decided in order:
 * null, then blackout, then no-access, then available. Program and category image URLs come from
 * localization URL templates. Each template is filled with an image name or category id, a phone
 * or tablet suffix, and a size suffix.
 */
package com.garlavo.speedway.adapters

import com.garlavo.app.core.application.manager.DeviceManager
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.engine.application.manager.DateManager
import com.garlavo.services.bean.NLSProgram
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ProgramUtils {

    /**
     * The three status codes are only handed out through the getters below, so callers can compare
     * against those instead of the literals 1, 2 and 3.
     */
    private val unavailableStatus = 1
    private val availableStatus = 2
    private val blackoutStatus = 3

    private const val millisPerDay = 24 * 60 * 60 * 1000L

    fun getUnavailableStatus() : Int{
        return unavailableStatus
    }

    fun getAvailableStatus() : Int{
        return availableStatus
    }

    fun getBlackoutStatus() : Int{
        return blackoutStatus
    }

    /**
     * The phone or tablet suffix fills the deviceType parameter of the program image URL template.
     */
    fun getDeviceType() : String{
        return    if (DeviceManager.getInstance().isPhone()) {
            "_android"
        } else {
            "_androidtab"
        }
    }

    fun isDvr(program: NLSProgram?): Boolean {
        return program?.isDVR ?: false
    }

    /**
     * A null program gives null; otherwise beginDateTimeGMT is parsed as a GMT timestamp that
     * includes milliseconds.
     */
    fun getBeginDate(program: NLSProgram?): Date? {
        return program?.let {
            DateManager.DateUtils.parseDate(it.beginDateTimeGMT, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"))
        }
    }

    fun getEndDate(program: NLSProgram?): Date? {
        return program?.let {
            DateManager.DateUtils.parseDate(it.endDateTimeGMT, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"))
        }
    }

    /**
     * Blackout is checked before isNoAccess, so a program with both set reports blackoutStatus (3)
     * rather than unavailableStatus (1).
     */
    fun getProgramStatus(program: NLSProgram?): Int {
        return when {
            program == null -> unavailableStatus
            program.blackout != null -> blackoutStatus
            program.isNoAccess -> unavailableStatus
            else -> availableStatus
        }
    }

    fun getProgramImageUrl(program: NLSProgram?, enlarged: Boolean): String {

        // A null program or null image gives an empty name, which still produces a URL.
        var imageName = program?.image ?: ""

        // strip the "_es.jpg" / "_es.png" suffix so the size can be chosen
        if (imageName.lowercase(Locale.getDefault()).endsWith("_es.jpg") || imageName.lowercase(Locale.getDefault()).endsWith("_es.png"))
            // 7 is the length of "_es.jpg" and "_es.png". For example, "race_ES.png" becomes
            // "race". Names without either suffix pass through unchanged, and the chosen size,
            // "_eb" or "_es", is then supplied as imgSize.
            imageName = imageName.substring(0, imageName.length - 7)


        return ConfigManager.LocalizationTable.getUrl("nl.image.path.program",
            ConfigManager.LocalizationTable.Params.of("imgName", imageName)
                .put("deviceType", getDeviceType())
                .put("imgSize", if (enlarged) "_eb" else "_es"))

    }


    /**
     * Uses the same phone or tablet suffix as getDeviceType, written inline, and always asks for
     * the "_es" size.
     */
    fun getCategoryImageUrl(categoryId: String): String {
        return ConfigManager.LocalizationTable.getUrl("nl.image.path.category",
            ConfigManager.LocalizationTable.Params.of("cid", categoryId)
                .put("deviceType", if (DeviceManager.getInstance().isPhone()) {
                    "_android"
                } else {
                    "_androidtab"
                })
                .put("imgSize", "_es"))
    }


}
