/*
 * Builds the PlayerInfo for playing a program: a video publish-point request plus tracking
 * parameters that embed that request's JSON. For DVR programs the request also carries start time
 * and duration.
 */
package com.garlavo.speedway.helper2

import android.content.Context
import com.garlavo.android.tracking.params.media.ProgramParams
import com.garlavo.services.bean.NLSProgram
import com.garlavo.services.request2.PublishPointRequest
import com.garlavo.speedway.adapters.ProgramUtils
import com.garlavo.speedway.ui.widget.player.PlayerInfo
import java.util.Date

object PlaybackTracker {

    fun buildTrackedItem(context: Context?, program: NLSProgram?, pageName: String): PlayerInfo? {
        // Returns null when either the program or the context is missing, and no request is built
        // then.
        return if (program != null && context != null) {
            var request = PublishPointRequest(context,PublishPointRequest.ContentType.VIDEO,program.id)
            if (ProgramUtils.isDvr(program)) {
                val startDate: Date? = ProgramUtils.getBeginDate(program)
                if (startDate != null) {
                    request.setStartTime(startDate.getTime().toString())
                    val endDate: Date? = ProgramUtils.getEndDate(program)
                    if (endDate != null) {
                        if (startDate.before(endDate)) {
                            // Duration is end minus start in milliseconds, so 1000 to 4000 gives
                            // "3000". Equal or reversed dates leave it unset.
                            request.setDuration((endDate.getTime() - startDate.getTime()).toString())
                        }
                    }
                }
            }

            var trackingParams = ProgramParams()
            trackingParams.putString("pageName", pageName)
            trackingParams.setProgramId(program.id)
            trackingParams.setProgramName(program.name)
            trackingParams.setReleaseDate(program.releaseDate)
            // Serialized after the DVR fields are set, so the JSON includes any start time and
            // duration.
            trackingParams.setPptJson(request.toJson())
            PlayerInfo(program, request, trackingParams)
        } else {
            null
        }
    }
}
