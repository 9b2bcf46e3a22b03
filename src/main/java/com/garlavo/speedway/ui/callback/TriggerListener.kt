/*
 * Listener interface with one argument-free onTrigger method, the same shape as EventListener.
 */
package com.garlavo.speedway.ui.callback

interface TriggerListener {

    fun onTrigger()
}
