/*
 * Shows position and countdown text for an ad break and offers a stop control, all wired to child
 * views picked by resource id. The constructors read up to four resource ids from XML attributes.
 * onFinishInflate looks those ids up among the inflated children and stores each text view or
 * hooks up the stop button. The superclass then feeds each AdState into onAdStateUpdated, which
 * formats it through getFormat into whichever text views were found. A stop click goes through
 * requestStop, where an optional StopCallback can veto stopAd.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.AdvertisementController;

public class CommonAdvertisementController extends AdvertisementController {

    /**
     * Each id stays at -1 unless its attribute is set, and -1 means no view of that role is looked
     * up during inflation.
     */
    private int stopResId;
    private int counterResId;
    private int remainingResId;
    private int currentRemainingResId;

    private TextView counterView;
    private TextView remainingView;
    private TextView currentRemainingView;

    private CommonAdvertisementController.StopCallback stopListener;
    /**
     * Created on demand by getFormat, so it is null only until the first state update or getFormat
     * call.
     */
    private AdvertisementController.AdFormat format;

    public CommonAdvertisementController(Context context) {
        super(context);
        this.initFromAttributes(context, (AttributeSet) null);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initFromAttributes(context, attrs);
    }

    /**
     * The ids are reset to -1 before the attributes are read, because readAttributes uses each
     * field's current value as the default when an attribute is missing.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        this.stopResId = -1;
        this.counterResId = -1;
        this.remainingResId = -1;
        this.currentRemainingResId = -1;
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.M_CommonAdvertisementController, 0, 0);
            this.stopResId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_stop, this.stopResId);
            this.counterResId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_counter, this.counterResId);
            this.remainingResId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_remaining, this.remainingResId);
            this.currentRemainingResId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_currentRemaining, this.currentRemainingResId);
            a.recycle();
        }
    }

    /**
     * Binding waits until inflation has finished, because findViewById can only find children once
     * they have been added. An id that is set in XML but absent from the layout leaves that slot
     * null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.stopResId != -1) {
            this.bindStopButton(this.stopResId);
        }

        if (this.counterResId != -1) {
            this.bindCounterView(this.counterResId);
        }

        if (this.remainingResId != -1) {
            this.bindRemainingView(this.remainingResId);
        }

        if (this.currentRemainingResId != -1) {
            this.bindCurrentRemainingView(this.currentRemainingResId);
        }

    }

    @Override
    protected void onAdStateUpdated(AdvertisementController.AdState state) {
        AdvertisementController.AdFormat format = this.getFormat();
        if (this.counterView != null) {
            // AdState indexes are zero-based, so the first of three ads is passed as
            // formatCounter(1, 3).
            int index = state.getIndex() + 1;
            int total = state.getCount();
            this.counterView.setText(format.formatCounter(index, total));
        }

        if (this.remainingView != null) {
            long remaining = state.getRemaining();
            this.remainingView.setText(format.formatTime(remaining));
        }

        if (this.currentRemainingView != null) {
            long currentRemaining = state.getCurrentRemaining();
            this.currentRemainingView.setText(format.formatTime(currentRemaining));
        }

    }

    /**
     * The controller is shown only when the superclass allows it and at least one of the three
     * text views is bound. A stop button alone does not count.
     */
    @Override
    protected boolean shouldShow() {
        return super.shouldShow() && (this.counterView != null || this.remainingView != null || this.currentRemainingView != null);
    }

    public CommonAdvertisementController bindStopButton(int stopResId) {
        return this.setStopButton(this.findViewById(stopResId));
    }

    /**
     * A null button is ignored. The button itself is not kept, so binding a second button leaves
     * the first one still calling requestStop.
     */
    public CommonAdvertisementController setStopButton(View stopButton) {
        if (stopButton != null) {
            stopButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    CommonAdvertisementController.this.requestStop();
                }
            });
        }

        return this;
    }

    public CommonAdvertisementController bindCounterView(int counterResId) {
        return this.setCounterView(this.findTextView(counterResId));
    }

    /**
     * Passing null clears the slot. updateVisibility is called after each change because
     * shouldShow depends on which views are set.
     */
    public CommonAdvertisementController setCounterView(TextView counterView) {
        this.counterView = counterView;
        this.updateVisibility();
        return this;
    }

    public CommonAdvertisementController bindRemainingView(int remainingResId) {
        return this.setRemainingView(this.findTextView(remainingResId));
    }

    public CommonAdvertisementController setRemainingView(TextView remainingView) {
        this.remainingView = remainingView;
        this.updateVisibility();
        return this;
    }

    public CommonAdvertisementController bindCurrentRemainingView(int currentRemainingResId) {
        return this.setCurrentRemainingView(this.findTextView(currentRemainingResId));
    }

    public CommonAdvertisementController setCurrentRemainingView(TextView currentRemainingView) {
        this.currentRemainingView = currentRemainingView;
        this.updateVisibility();
        return this;
    }

    public void setFormat(AdvertisementController.AdFormat format) {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        } else {
            this.format = format;
        }
    }

    /**
     * Creates a DefaultAdFormat on the first call and keeps it for later calls, so formatting
     * never sees a null format.
     */
    public AdvertisementController.AdFormat getFormat() {
        if (this.format == null) {
            this.format = new DefaultAdFormat();
        }

        return this.format;
    }

    public void requestStop() {
        // stopAd runs when no listener is set or the listener says the ad should stop.
        if (this.stopListener == null || this.stopListener.shouldStop(this)) {
            this.stopAd();
        }

    }

    /**
     * Returns null both when the id is not found and when the view is not a TextView, so a view of
     * the wrong type leaves that slot empty.
     */
    private TextView findTextView(int resId) {
        View view = this.findViewById(resId);
        return view instanceof TextView ? (TextView) view : null;
    }

    public void setOnStopListener(CommonAdvertisementController.StopCallback listener) {
        this.stopListener = listener;
    }

    /**
     * Returning false from shouldStop keeps the ad playing when the stop button is pressed.
     */
    public interface StopCallback {
        boolean shouldStop(CommonAdvertisementController controller);
    }
}
