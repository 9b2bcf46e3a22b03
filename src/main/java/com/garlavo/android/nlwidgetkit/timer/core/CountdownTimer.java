/*
 * Countdown built on Android's CountDownTimer: it runs for endMillis minus startMillis and splits
 * each remaining time into days, hours, minutes and seconds. It hands a text such as 01-02-03-04-
 * to the attached listener, or to each list entry when none is attached. stopTicking drops the
 * Android timer while remainingMillis keeps the last tick's value, so a later startTicking resumes
 * from there.
 */
package com.garlavo.android.nlwidgetkit.timer.core;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.garlavo.android.nlwidgetkit.timer.TimerListener;

import java.util.ArrayList;

public class CountdownTimer extends AbstractTimer {
    private CountDownTimer ticker;
    /**
     * Updated on every tick, so it holds what is left when ticking stops.
     */
    private long remainingMillis;

    public CountdownTimer(Config config) {
        super(config);
        remainingMillis = endMillis - startMillis;
    }

    private String zeroPad(int time) {
        if (!padZeros) {
            return "";
        }

        // Pads only single digits; e.g. 7 becomes 07 and 12 stays 12.
        if( time < 10 ) {
            return "0";
        }

        return "";
    }

    @Override
    public void startTicking() {

        // After start(), deducts the time elapsed since startedAt once, then clears running so
        // that time isn't deducted again.
        if( running ) {
            long remaining = SystemClock.elapsedRealtime() - startedAt;
            remainingMillis -= remaining;
            running = false;
        }

        // A second call while ticking does nothing.
        if (ticker == null ) {
            ticker = new CountDownTimer(remainingMillis, intervalMillis) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainingMillis = millisUntilFinished;
                    int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                    // 1000L makes this product long: from 25 days on, days times 86,400,000
                    // exceeds int range.
                    millisUntilFinished -= days * (1000L * 60 * 60 * 24);
                    int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
                    millisUntilFinished -= hours * (1000 * 60 * 60);
                    int minutes = (int) (millisUntilFinished / (1000 * 60));
                    millisUntilFinished -= minutes * (1000 * 60);
                    int seconds = (int) (millisUntilFinished / 1000);
                    StringBuilder builder = new StringBuilder();
                    // Every field is followed by a dash, the last one included; e.g. 90,061,000 ms
                    // with padding gives 01-01-01-01-.
                    builder.append(zeroPad(days)).append(String.valueOf(days)).append("-");
                    builder.append(zeroPad(hours)).append(String.valueOf(hours)).append("-");
                    builder.append(zeroPad(minutes)).append(String.valueOf(minutes)).append("-");
                    builder.append(zeroPad(seconds)).append(String.valueOf(seconds)).append("-");
                    String text = builder.toString();
                    // The attached listener takes precedence; list entries get a null tag.
                    if (null != listener) {
                        listener.onTick(text, tag);
                    } else if (null != listeners && !listeners.isEmpty()) {
                        for (TimerListener listener : listeners) {
                            if (null != listener) {
                                listener.onTick(text, null);
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // With an attached listener nothing is reset; otherwise reset() clears the
                    // list and detaches.
                    if (null != listener) {
                        listener.onFinish();
                    } else if (null != listeners) {
                        if (!listeners.isEmpty()) {
                            // Iterates over a copy because reset() empties the list right after,
                            // and the callbacks may change it.
                            ArrayList<TimerListener> clone = new ArrayList<>(listeners);
                            for (TimerListener listener : clone) {
                                if (null != listener) {
                                    listener.onFinish();
                                }
                            }
                        }
                        reset();
                    } else {
                        reset();
                    }
                }
            };
            ticker.start();
        }
    }

    @Override
    public void stopTicking() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
    }

    @Override
    public void reset() {
        if (null != ticker) {
            ticker.cancel();
            ticker = null;
        }
        super.reset();
    }
}
