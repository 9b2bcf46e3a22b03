package com.garlavo.speedway.ui.widget.player

import com.garlavo.android.tracking.params.media.b_2
import com.garlavo.services.request2.s
import com.garlavo.services.bean.NLSProgram

import java.io.Serializable

/**
 * Serializing this requires the program, playbackState and tracking values to be serializable too.
 */
class PlayerInfo(source: NLSProgram, ppt: s, tracking: b_2) : Serializable {
    val playbackState: s = ppt
    val program: NLSProgram = source
    val tracking: b_2 = tracking

    var position: Long = 0

    var label: String? = null

}
