/*
 * Text view that registers itself with the core manager as a local-time view while attached to a
 * window. It unregisters on detach, before the base detach runs, mirroring the order used on
 * attach.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.app.core.application.manager.ManagerRegistry;

public class NLLocalTimeTextView extends NLTextView {

    public NLLocalTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLLocalTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens after super, and unregistration in onDetachedFromWindow happens
        // before super, so the manager only holds this view while the base class treats it as
        // attached.
        ManagerRegistry.getInstance().getCoreManager().registerLocalTimeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ManagerRegistry.getInstance().getCoreManager().unregisterLocalTimeView(this);
        super.onDetachedFromWindow();
    }
}
