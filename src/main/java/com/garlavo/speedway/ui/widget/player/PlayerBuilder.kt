/*
 * Keeps the player info and anchor view given at construction, and exposes them through a
 * PlayerBuilderRef created by wrap.
 */
package com.garlavo.speedway.ui.widget.player

import android.view.View

class PlayerBuilder(info: PlayerInfo?, ank: View) {
    private val backupInfo: PlayerInfo?
    private val anchorView: View
    var info: PlayerInfo?
        private set
    lateinit var anchor: View

    /**
     * The ref holds this builder itself, so it sees later changes to anchor.
     */
    fun wrap(): PlayerBuilderRef {
        return PlayerBuilderRef(this)
    }

    init {
        this.info = info
        backupInfo = this.info
        anchorView = ank
        this.anchor = anchorView
    }
}
