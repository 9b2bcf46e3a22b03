/*
 * Listener interface with a single argument-free onTrigger method and no return value.
 */
package com.garlavo.speedway.ui.callback

interface EventListener {

    fun onTrigger()
}
