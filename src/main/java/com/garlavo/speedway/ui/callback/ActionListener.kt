/*
 * Single-method listener interface whose onAction takes no arguments and returns nothing.
 */
package com.garlavo.speedway.ui.callback

interface ActionListener {
    fun onAction()
}
