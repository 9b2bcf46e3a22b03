/*
 * Subclasses the design TabLayout with its three standard constructors and adds nothing. It
 * inflates from XML and behaves exactly like the base class.
 */
package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The kit's tab strip; a design TabLayout, set up with setupWithViewPager.
 */
public class NLTabLayout extends TabLayout {

    public NLTabLayout(Context context) {
        super(context);
    }

    public NLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
