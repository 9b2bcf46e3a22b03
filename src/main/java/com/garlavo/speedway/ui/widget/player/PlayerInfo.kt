/*
 * Bundles a program with its publish point request and tracking params for the player, plus a
 * mutable position that starts at 0 and an optional label.
 */
package com.garlavo.speedway.ui.widget.player

import com.garlavo.android.tracking.params.media.ProgramParams
import com.garlavo.services.request2.PublishPointRequest
import com.garlavo.services.bean.NLSProgram

import java.io.Serializable

class PlayerInfo(source: NLSProgram, ppt: PublishPointRequest, tracking: ProgramParams) : Serializable {
    val playbackState: PublishPointRequest = ppt
    val program: NLSProgram = source
    val tracking: ProgramParams = tracking

    var position: Long = 0

    var label: String? = null

}
