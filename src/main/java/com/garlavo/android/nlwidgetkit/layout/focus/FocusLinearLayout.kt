/*
 * A LinearLayout whose directional focus search is handed to a FocusHelper, with the framework's
 * own result passed as the candidate the helper may override. Every focus change inside the layout
 * is reported to the helper, which lets other containers send focus back to the view it last held.
 */
package com.garlavo.android.nlwidgetkit.layout.focus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

open class FocusLinearLayout : LinearLayout, FocusContainer {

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
        // Records the focused view, not the direct child, so nested focus is remembered exactly.
        focusHelper.setLastFocusedView(child, focused)
    }

    override val lastFocusedView: View? get() {
        return focusHelper.lastFocusedView
    }
}
