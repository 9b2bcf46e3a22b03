/*
 * Holds one item's display fields, while the companion keeps a shared state value apart from any
 * instance.
 */
package com.garlavo.speedway.model

class ItemState (
    private val id: Int?,
    val title: String?,
    val description: String?,
    val link: String?,
    visible: Boolean = false,
    val highlighted: Boolean? = false,
    val locked: Boolean? = false) {

    val visible: Boolean? = visible

    companion object {
        private val DEFAULT_STATE = 0
        private val ONE = 1
        /**
         * Starts at 2, two above the value returned by getDefaultState.
         */
        private var state: Int = DEFAULT_STATE + 2

        fun getDefaultState() = DEFAULT_STATE

        fun getState() = state
    }
}
