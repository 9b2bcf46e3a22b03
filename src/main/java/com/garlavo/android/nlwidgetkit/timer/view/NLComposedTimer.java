/*
 * Timer view made of four NLTextSwitcher fields for days, hours, minutes and seconds, found by ids
 * the subclass supplies once the XML is inflated. Each one found gets the slide animation with
 * intervalMillis as its duration, so a digit change lasts one tick. An id with no matching view
 * leaves that field null.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.textview.NLTextSwitcher;

public abstract class NLComposedTimer extends NLTimer {

    protected NLTextSwitcher dayView;
    protected NLTextSwitcher hourView;
    protected NLTextSwitcher minuteView;
    protected NLTextSwitcher secondView;

    public NLComposedTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLComposedTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children exist and after NLTimer's constructor has read intervalMillis
        // from XML.
        inflateRoot();
    }

    private void inflateRoot() {
        dayView = (NLTextSwitcher) findViewById(getDayViewId());
        if (dayView != null) {
            dayView.setAnimation(intervalMillis);
        }

        hourView = (NLTextSwitcher) findViewById(getHourViewId());
        if (hourView != null) {
            hourView.setAnimation(intervalMillis);
        }

        minuteView = (NLTextSwitcher) findViewById(getMinuteViewId());
        if (minuteView != null) {
            minuteView.setAnimation(intervalMillis);
        }

        secondView = (NLTextSwitcher) findViewById(getSecondViewId());
        if (secondView != null) {
            secondView.setAnimation(intervalMillis);
        }
    }

    protected abstract int getDayViewId();

    protected abstract int getHourViewId();

    protected abstract int getMinuteViewId();

    protected abstract int getSecondViewId();
}
