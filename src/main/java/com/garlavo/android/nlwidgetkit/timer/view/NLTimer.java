/*
 * LinearLayout base for timer views: it reads the tick interval from XML, fills itself from a
 * layout id or view the subclass provides, and turns tick text into the four values passed to
 * setTime. startCountdown or startTimer swaps in a fresh AbstractTimer from createTimer and starts
 * it. Pausing, stopping and detaching from the window stop its ticks and unhook its listener.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garlavo.android.nlwidgetkit.R;
import com.garlavo.android.nlwidgetkit.timer.TimerListener;
import com.garlavo.android.nlwidgetkit.timer.core.AbstractTimer;

public abstract class NLTimer extends LinearLayout implements TimerListener {
    /**
     * Tick length in ms; NLComposedTimer also uses it as the switcher animation length.
     */
    protected int intervalMillis = 1000;

    private boolean stopped;
    private TimerListener listener;
    private String tag;

    protected AbstractTimer timer;

    public NLTimer(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NLTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NLTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // Retrieve the values from the XML
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.NLTimer, 0, 0);
            if (a.hasValue(R.styleable.NLTimer_intervalInMillis)) {
                intervalMillis = a.getInteger(R.styleable.NLTimer_intervalInMillis, 1000);
            }
            a.recycle();

            // Inflation happens only when attributes are given, so the one-argument constructor
            // adds no content.
            inflateRoot();
        }
    }

    /**
     * Called from the constructor, before subclass fields are initialized, so getRootLayoutId and
     * getInflatedRootView should return values that don't depend on them.
     */
    private void inflateRoot() {
        // A layout id wins over a ready view; with neither, the constructor throws.
        if (getRootLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getRootLayoutId(), this, true);
        } else if (getInflatedRootView() != null) {
            addView(getInflatedRootView());
        } else {
            throw new NullPointerException("Root view cannot be null");
        }
    }

    protected int getRootLayoutId() {
        return 0;
    }

    protected View getInflatedRootView() {
        return null;
    }

    public void startCountdown(long startTime, long endTime, TimerListener listener, String tag) {
        AbstractTimer.Config config = new AbstractTimer.Config.Builder()
                .setStartMillis(startTime)
                .setEndMillis(endTime)
                .setIntervalMillis(intervalMillis)
                .build();
        startTimer(config, listener, tag);
    }

    public void startTimer(AbstractTimer.Config config, TimerListener listener, String tag) {
        if (null != config) {
            // Only unhooks the previous timer's listeners; that timer is not stopped here.
            detachTimer();
            this.listener = listener;
            this.tag = tag;
            // The timer reports to the listener passed in, not to this view; the view's onTick
            // only runs if that listener is this view.
            timer = createTimer(config);
            timer.attach(listener, tag);
            timer.startTicking();
        }
    }

    protected abstract AbstractTimer createTimer(AbstractTimer.Config config);

    public abstract void setTime(String day, String hour, String minute, String second);

    public void detachTimer() {
        if (null != timer) {
            timer.removeListener(this);
            timer.detach();
        }
    }

    public void pauseTimer() {
        if (null != timer) {
            timer.removeListener(this);
            timer.detach();
            timer.stopTicking();
            stopped = true;
        }
    }

    public void stopTimer() {
        pauseTimer();
        if (null != timer) {
            // start() stops ticking and marks the moment, so a later startTicking on this timer
            // deducts the time since the stop.
            timer.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops the ticks and marks the time through stopTimer.
        stopTimer();
    }

    @Override
    public void onTick(String text, String tag) {
        updateFromText(text);
    }

    @Override
    public void onFinish() {
        detachTimer();
    }

    public void updateFromText(String text) {
        // E.g. 01-02-03-04- splits into four parts because String.split drops the trailing empty
        // piece; any other count is ignored.
        if (!TextUtils.isEmpty(text) && text.contains("-")) {
            String[] split = text.split("-");
            if (split.length == 4) {
                setTime(split[0], split[1], split[2], split[3]);
            }
        }
    }
}
