/*
 * Timer view that shows its time in a single TextView, found after inflation by the id
 * getTimerTextViewId returns and kept for subclasses.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class NLPlainTimer extends NLTimer {

    protected TextView timerView;

    public NLPlainTimer(Context context) {
        super(context);
    }

    public NLPlainTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLPlainTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NLPlainTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateRoot();
    }

    private void inflateRoot() {
        // This is null if the id matches no view; onFinishInflate only runs for views built from
        // XML, so the no-attribute constructor leaves it unset.
        timerView = (TextView) findViewById(getTimerTextViewId());
    }

    protected abstract int getTimerTextViewId();
}
