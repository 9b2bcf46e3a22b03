/*
 * Listener interface with separate show, hide and dismiss notifications, none taking arguments.
 */
package com.garlavo.speedway.ui.callback

interface StateListener {

    fun onShow()

    fun onHide()

    fun onDismiss()
}
