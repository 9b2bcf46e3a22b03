/*
 * A FrameLayout that sends directional focus search through a FocusHelper and records each focus
 * change inside it. The framework's own search runs first, and its result is passed in as the
 * candidate, which the helper may keep or replace.
 */
package com.garlavo.android.nlwidgetkit.layout.focus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class FocusFrameLayout : FrameLayout, FocusContainer {

    private val focusHelper: FocusHelper

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        focusHelper = FocusHelper(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        focusHelper = FocusHelper(this, attrs)
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        return focusHelper.findNextFocus(focused, direction, super.focusSearch(focused, direction))
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // Stores the focused view itself, which may sit deeper than the direct child.
        focusHelper.setLastFocusedView(child, focused)
    }

    override val lastFocusedView: View? get() {
        return focusHelper.lastFocusedView
    }

}
