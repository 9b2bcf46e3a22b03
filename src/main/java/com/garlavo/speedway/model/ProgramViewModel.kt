/*
 * Derives what an event screen shows for a program: date text, image URLs, colours, labels and
 * whether it can be watched. The program's liveState number picks colours and labels, while the
 * begin time parsed from beginDateTimeGMT drives hasStarted, isStartInFuture, isAvailable and
 * watchLabel. Date text follows the LocalTimeManager setting, using either the device time zone or
 * the app's time zone suffix. Several getters use non-null assertions, so they throw when program
 * is null.
 */
package com.garlavo.speedway.model

import android.graphics.Color
import android.text.TextUtils
import com.garlavo.cipher.ConfigValues
import com.garlavo.engine.application.manager.ConfigManager
import com.garlavo.engine.application.manager.DateManager
import com.garlavo.engine.application.manager.DateManager.DateUtils
import com.garlavo.services.bean.NLSProgram
import com.garlavo.speedway.adapters.ProgramUtils
import com.garlavo.speedway.manager.LocalTimeManager
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone

class ProgramViewModel(private var program: NLSProgram? = null) : Serializable {

    private val colorLive = "#ff3d00"
    private val colorGrey = "#eeeeee"
    private val colorGreen = "#50b333"
    private val colorBlue = "#00a3e0"

    val seoName: String?
        get() = program?.seoName

    val name: String?
        get() = program?.name

    val description: String?
        get() = program?.description

    val formattedReleaseDate: String
        get() {
            val appTimeZone = ConfigManager.LocalizationTable.getValue("nl.app.settings", "timezone_suffix") ?: ""
            // In local mode the date is formatted in the device time zone. Otherwise the
            // formatter's default zone is used, and a space and the app suffix are appended.
            val isLocal = LocalTimeManager.getInstance().isUseLocalTime as Boolean
            // A release date takes priority. Without one, beginDateTimeGMT is used, and if both
            // are missing or unparseable the result is an empty string.
            if (TextUtils.isEmpty(program?.releaseDate)) {
                if (!TextUtils.isEmpty(program?.beginDateTimeGMT)) {
                    try {
                        val gmtDateString = DateUtils.parseDate(program?.beginDateTimeGMT, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"))
                        return if (isLocal) {
                            DateUtils.formatDate(gmtDateString, "dd/MM/yyyy, HH:mm", TimeZone.getDefault())
                        } else {
                            DateUtils.formatDate(gmtDateString, "dd/MM/yyyy, HH:mm") + " " + appTimeZone
                        }
                    } catch (e: Exception) {
                        return ""
                    }
                } else {
                    return ""
                }
            } else {
                try {
                    // Release dates are read as US/Eastern, unlike beginDateTimeGMT, so the same
                    // text gives a different instant depending on which field holds it.
                    val gmtDateString = DateUtils.parseDate(program?.releaseDate, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("US/Eastern"))
                    return if (isLocal) {
                        DateUtils.formatDate(gmtDateString, "dd/MM/yyyy, HH:mm", TimeZone.getDefault())
                    } else {
                        DateUtils.formatDate(gmtDateString, "dd/MM/yyyy, HH:mm") + " " + appTimeZone
                    }
                } catch (e: Exception) {
                    return ""
                }
            }
        }

    val displayDate: String
        get() {
            // Returns the raw release string unformatted, falling back to beginDateTime and then
            // to an empty string.
            return if (!TextUtils.isEmpty(program?.releaseDate)) {
      program?.releaseDate!!
            }
            else
                program?.beginDateTime ?: ""
        }

    val imageUrl: String?
        get() = ProgramUtils.getProgramImageUrl(program, false)

    val largeImageUrl: String?
        get() = ProgramUtils.getProgramImageUrl(program, true)

    val id: String?
        get() = program?.id

    val isUpcoming: Boolean?
        get() = program?.isUpcoming

    /**
     * Only liveState 3 counts, and a null program gives false rather than null.
     */
    val isArchived: Boolean?
        get() = program?.liveState == 3

    /**
     * True when live, DVR, or flagged upcoming but already past its begin time. Throws if the
     * program or isUpcoming is null.
     */
    val isAvailable: Boolean?
        get() = program!!.isLive || program!!.isDVR || (hasStarted() && isUpcoming!!)

    val stateColor: Int?
        get() = when {
            // liveState 1 maps to colorLive and 2 to colorGrey. Any other value, null included,
            // maps to colorGreen.
            program?.liveState == 1 -> Color.parseColor(colorLive)
            program?.liveState == 2 -> Color.parseColor(colorGrey)
            else -> Color.parseColor(colorGreen)
        }

    fun hasStarted(): Boolean {
        val currentDate = Calendar.getInstance()
        currentDate.timeZone = TimeZone.getTimeZone("GMT")
        // Compares epoch milliseconds, so the GMT zone set above does not affect the result. Equal
        // times count as started.
        return currentDate.time.time >= beginMillis
    }

    /**
     * Only liveState 1 or 0 is active, and a null program gives false.
     */
    val isActive: Boolean?
        get() = program?.liveState == 1 || program?.liveState == 0

    /**
     * Only states 1 and 0 get a localized label; every other state gets an empty string.
     */
    val statusLabel: String?
        get() = when {
            program?.liveState == 1 -> ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.event.live")
            program?.liveState == 0 -> ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.event.upcoming")
            else -> ""
        }

    val watchButtonColor: Int?
        get() = when {
            // State 3 is checked first, so it stays blue even when isAvailable would be true.
            // Reaching isAvailable with a null program throws.
            program?.liveState == 3 -> Color.parseColor(colorBlue)
            isAvailable!! -> Color.parseColor(colorLive)
            else -> Color.parseColor(colorBlue)
        }

    // The live offset is read but not applied; falls back to the current time when the begin date can't be parsed
    val beginMillis: Long
        get() {
            var value =
                    ConfigManager.LocalizationTable.getValue("nl.app.settings", "liveOffset")
            var intValue = ConfigValues.parseInt(value, 1800)
            try {
                // Uses the same pattern and GMT zone as the fallback branch of
                // formattedReleaseDate.
                val beginDate = DateUtils.parseDate(program?.beginDateTimeGMT, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"))
                return   beginDate.time
            } catch (e: Exception) {
                val serverTime = Calendar.getInstance()
                // Setting a time zone does not change the epoch milliseconds, so this returns the
                // current instant.
                serverTime.timeZone = DateManager.getInstance().formatTimeZone
                return serverTime.time.time
            }
        }

    val isStartInFuture: Boolean
        get() {
            val currentCalendar = Calendar.getInstance()
            currentCalendar.timeZone = TimeZone.getTimeZone("GMT")
            val currentTime = currentCalendar.time
            // Equal times count as not in the future, the mirror image of hasStarted.
            return beginMillis > currentTime.time
        }

    val watchLabel: String
        get() {
            // Order matters: state 3 wins, then live, then started-but-upcoming, then DVR, so a
            // program that is both live and DVR gets the live label. Throws on a null program
            // unless its state check matched first.
            return when {
                program?.liveState == 3 -> ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.event.watch")
                program!!.isLive -> ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.event.watchlive")
                hasStarted() && isUpcoming!! -> ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.event.watchlive")
                program!!.isDVR -> ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.event.watchnow")
                else -> ""
            }


        }

}
