/*
 * Lets a layout report the descendant that most recently took focus inside it.
 */
package com.garlavo.android.nlwidgetkit.layout.focus

import android.view.View

interface FocusContainer {
    val lastFocusedView: View?
}
