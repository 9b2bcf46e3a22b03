/*
 * Countdown timer view that inflates event_timer_plain and drives it with a CountdownTimer created
 * from the given config. In onFinishInflate it finds four value views and four label views, and
 * fills the labels from localization keys for day, hour, minute and second. Each tick, setTime
 * writes the day, hour, minute and second strings into the value views. setTime therefore depends
 * on onFinishInflate having run, or the value fields are still null.
 */
package com.garlavo.speedway.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.timer.core.AbstractTimer;
import com.garlavo.android.nlwidgetkit.timer.core.CountdownTimer;
import com.garlavo.android.nlwidgetkit.timer.view.NLPlainTimer;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.speedway.R;

public class EventComposedTimer extends NLPlainTimer {

    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    /**
     * Holds the most recent timer returned from createTimer.
     */
    private CountdownTimer timerController;

    public EventComposedTimer(Context context) {
        super(context);
    }

    public EventComposedTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventComposedTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventComposedTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.event_timer_plain;
    }

    @Override
    protected int getTimerTextViewId() {
        // Returns 0 instead of a view id because there is no single timer text view. setTime
        // writes the four value views itself.
        return 0;
    }

    @Override
    protected AbstractTimer createTimer(AbstractTimer.Config config) {
        timerController = new CountdownTimer(config);
        return timerController;
    }

    @Override
    public void setTime(String day, String hour, String minute, String seconds) {
        // The four fields are assigned in onFinishInflate, so a call made before inflation
        // finishes would hit null views.
        dayText.setText(day);
        hourText.setText(hour);
        minuteText.setText(minute);
        secondText.setText(seconds);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The tv_ views are static unit labels. The timer_ views hold the changing numbers.
        TextView tvDay = (TextView) findViewById(R.id.tv_day);
        TextView tvHour = (TextView) findViewById(R.id.tv_hour);
        TextView tvMin = (TextView) findViewById(R.id.tv_minute);
        TextView tvSec = (TextView) findViewById(R.id.tv_sec);
        dayText = (TextView) findViewById(R.id.timer_day);
        hourText = (TextView) findViewById(R.id.timer_hour);
        minuteText = (TextView) findViewById(R.id.timer_minute);
        secondText = (TextView) findViewById(R.id.timer_second);
        tvDay.setText(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.timer.day"));
        tvHour.setText(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.timer.hour"));
        tvMin.setText(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.timer.minute"));
        tvSec.setText(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.p.timer.sec"));
    }

}
