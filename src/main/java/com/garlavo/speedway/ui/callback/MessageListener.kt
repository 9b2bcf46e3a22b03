/*
 * Listener interface that receives a message string together with an isRequest flag.
 */
package com.garlavo.speedway.ui.callback

interface MessageListener {

    fun onMessage(message: String, isRequest: Boolean)
}
