/*
 * Reads info and anchor live from the wrapped PlayerBuilder on each call, so it reflects the
 * builder's current values.
 */
package com.garlavo.speedway.ui.widget.player

import android.view.View

import java.io.Serializable

class PlayerBuilderRef(private val builder: PlayerBuilder) : Serializable {
    fun getInfo(): PlayerInfo? {
        return builder.info
    }

    fun getAnchor(): View {
        return builder.anchor
    }

}
