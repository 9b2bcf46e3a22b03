/*
 * Runs a repeating tick on the Handler's looper, with intervals set by a schedule of rules built
 * from a mode string such as "1-60,10|61+,30". Each rule gives a range of accumulated seconds and
 * the tick interval in seconds that applies within it. configure must run before scheduleNext has
 * any schedule to start. Each tick reports one interval to the listener, adds it to the running
 * total and moves on to the next rule once the current range is used up. pause keeps the unspent
 * part of an interval for the next scheduleNext, and stop ends ticking for good.
 */
package com.garlavo.android.tracking.media;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core2.TrackingLog;

public class MediaTimer extends Handler {
    private TickListener listener;
    private String tag;
    private boolean pauseInBackground;
    private RuleSet schedule;
    private int remainingSeconds;
    private long lastTickTime;
    private int timerState;
    private int elapsedTotal = 0;
    private String mode;

    public MediaTimer(TickListener listener, String name) {
        this.tag = "Common_Timer";
        this.pauseInBackground = true;
        this.listener = listener;
        if(!TextUtils.isEmpty(name))
            this.tag = name + "_Timer";
    }

    @Override
    public void handleMessage(Message msg) {
        // timerState is 1 while a tick is scheduled, 3 after pause and 2 after stop. Only a
        // stopped timer ignores a message that was already queued.
        if (timerState != 2) {
            if (listener != null)
                listener.onTick(msg.arg1);
            remainingSeconds = 0;
            elapsedTotal += msg.arg1;
            // Example with "1-60,10|61+,30": after six 10 s ticks the total is 60, the next rule
            // covers 60 and up, and ticking continues every 30 s. If the total falls outside the
            // next rule's range, no tick is scheduled, but the rule index has still moved on.
            if(elapsedTotal >= schedule.current().end) {
                IntervalRule next = schedule.next();
                if (next != null && elapsedTotal >= next.start && elapsedTotal <= next.end) {
                    scheduleNext();
                }
            } else {
                scheduleNext();
            }
            TrackingLog.debug(tag, "onInterval [next time=" + schedule.current().interval + "s]");
        }
    }

    public void scheduleNext() {
        if (schedule != null && schedule.current() != null) {
            Message message;
            // Removing any queued tick first ensures only one is pending at a time.
            removeMessages(1);

            timerState = 1;
            lastTickTime = SystemClock.uptimeMillis();
            // A value left by pause is used as a shorter first delay. arg1 still carries the full
            // interval, so the listener and the total count a whole interval even after a
            // shortened wait.
            if(remainingSeconds == 0) {
                remainingSeconds = schedule.current().interval;
            }
            message = obtainMessage(1);
            message.arg1 = schedule.current().interval;
            sendMessageDelayed(message, remainingSeconds * 1000);
        }
    }

    public int configure(String mode, String pauseOption) {
        return applyMode(mode, pauseOption);
    }

    public void pause() {
        if (timerState == 1 && !pauseInBackground) {
            removeMessages(1);
            timerState = 3;
            // Only whole seconds are deducted. Example: with a 10 s interval paused after 6.7 s, 4
            // s remain. This path runs only when the pause option was REAL_WATCHED_TIME.
            remainingSeconds -= ((SystemClock.uptimeMillis() - lastTickTime) / 1000);
            lastTickTime = 0;
        }
    }
    public void stop() {
        removeMessages(1);
        timerState = 2;
        remainingSeconds = 0;
        lastTickTime = 0;
        // The listener is dropped, so a later scheduleNext keeps adding to the total but reports
        // to nobody.
        this.listener = null;
    }
    private int applyMode(String mode, String pauseOption) {
        // The schedule, and with it the rule index, is rebuilt only when the mode string changes.
        if(this.mode == null || !this.mode.equals(mode)) {
            this.mode = mode;
            this.schedule = new RuleSet(this.mode);
        }

        pauseInBackground = !TextUtils.equals(pauseOption, "REAL_WATCHED_TIME");

        TrackingLog.debug(tag, "Settings|Mode: " + mode + "|" + pauseOption);
        return schedule.current().interval;
    }


    private static class RuleSet {
        private IntervalRule[] rules;
        private int index = 0;

        public RuleSet(String mode) {
            if(!TextUtils.isEmpty(mode)) {
                // Rules are separated by "|". With an empty mode there are no rules and current
                // returns null.
                String[] configStr = mode.split("\\|");
                rules = new IntervalRule[configStr.length];
                for (int i = 0; i < configStr.length; i++) {
                    rules[i] = new IntervalRule(configStr[i]);
                }
            }
        }

        public IntervalRule current() {
            return (rules == null) ? null : rules[index];
        }

        /**
         * The index only moves forward and stays on the last rule once the list is used up.
         */
        public IntervalRule next() {
            if (rules == null || index + 1 >= rules.length) {
                return null;
            }
            index++;

            return rules[index];
        }
    }

    private static class IntervalRule  {
        private int start;
        private int end;
        private int interval;

        public IntervalRule (String rule) {
            boolean rangeTo = rule.contains("+");
            int commaIndex = rule.indexOf(",");
            int rangeSplitIndex;
            if(rangeTo) {
                rangeSplitIndex = rule.indexOf("+");
            } else {
                rangeSplitIndex = rule.indexOf("-");
            }

            // Example: "1-60,10" gives interval 10, start 0 and end 60. "61+,30" gives interval
            // 30, start 60 and an open end. A start above 0 is lowered by 1, so the range begins
            // at the total reached just before that second.
            interval = Integer.valueOf(rule.substring(commaIndex + 1).trim());
            start = Integer.valueOf(rule.substring(0, rangeSplitIndex).trim());
            if(start > 0) {
                start -= 1;
            }
            if(rangeTo) {
                end = Integer.MAX_VALUE;
            } else {
                end = Integer.valueOf(rule.substring(rangeSplitIndex + 1, commaIndex).trim());
            }
        }
    }

    public interface TickListener {
        void onTick(int elapsed);
    }
}
