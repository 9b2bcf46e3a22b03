/*
 * A RelativeLayout that lets a FocusHelper keep or replace the framework's focus search result,
 * based on nextFocus ids and the extra per-direction ids read from its attributes. Each focus
 * change is passed to the helper so that lastFocusedView can report where focus last was.
 */
package com.garlavo.android.nlwidgetkit.layout.focus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

open class FocusRelativeLayout : RelativeLayout, FocusContainer{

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
        // Runs after the framework's own handling and stores the deepest focused view rather than
        // the direct child.
        focusHelper.setLastFocusedView(child, focused)
    }

    override val lastFocusedView: View? get() {
        return focusHelper.lastFocusedView
    }
}
