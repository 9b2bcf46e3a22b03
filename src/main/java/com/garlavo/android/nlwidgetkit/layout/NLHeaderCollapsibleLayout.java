/*
 * An AppBarLayout that holds at most one InlineLayoutCallback and registers it with itself as an
 * offset listener.
 */
package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineLayoutCallback;

/**
 * A collapsible header that reports its offset changes to one attached InlineLayoutCallback.
 */
public class NLHeaderCollapsibleLayout extends AppBarLayout {

    private InlineLayoutCallback callback;

    public NLHeaderCollapsibleLayout(Context context) {
        super(context);
    }

    public NLHeaderCollapsibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCallback(InlineLayoutCallback callback) {
        // Detaching first removes any earlier callback from the listener list, so switching
        // callbacks never leaves two registered. Attaching the same one again removes it and then
        // adds it once.
        detachCallback();
        this.callback = callback;
        addOnOffsetChangedListener(callback);
    }

    public void detachCallback() {
        if (callback != null) {
            // The field is cleared as well, so a second detach finds null and does nothing.
            removeOnOffsetChangedListener(callback);
            callback = null;
        }
    }
}
