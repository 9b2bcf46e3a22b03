/*
 * Android Handler timer that calls a listener each period with a tick count starting at 0. start
 * schedules the first tick one period ahead. pause turns the next-tick time into the time
 * remaining, and resume schedules from that remainder. A non-positive period disables start, pause
 * and resume.
 */
package com.garlavo.android.tracking.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracking.core2.TrackingLog;

class QosTimer {

    private final TimerListener listener;
    private final TimerHandler handler;
    private long period;

    /**
     * start and resume set 1 and pause sets 2; isRunning treats every state but 0 and 3 as
     * running.
     */
    private int state = 0;
    private int tickCount = 0;
    /**
     * An uptime timestamp while running, the remaining milliseconds while paused, and -1 before
     * the first start.
     */
    private long nextTickTime = -1L;

    public QosTimer(TimerListener listener, long period) {
        this.listener = listener;
        // The no-argument Handler binds to the calling thread's Looper, so construction needs a
        // Looper thread and ticks run on it.
        this.handler = new TimerHandler();
        setPeriod(period);
    }

    public void start() {
        startWithDelay(period);
    }

    private void startWithDelay(long delay) {
        if (isEnabled()) {
            if (state == 0 || state == 3) {
                state = 1;
                nextTickTime = (SystemClock.uptimeMillis() + period);
                handler.schedule(delay);
                TrackingLog.verbose("QoS_Timer", "Timer be started! period: " + period + " ms");
            } else {
                resume();
            }
        }
    }

    public void pause() {
        if (isEnabled() && nextTickTime > 0L) {
            state = 2;
            nextTickTime -= SystemClock.uptimeMillis();
            // A remainder under 1000 ms becomes 0, so resume fires at once: with a tick due at
            // uptime 10000, pausing at 9500 leaves 0 and pausing at 4000 leaves 6000.
            if (nextTickTime < 0L || nextTickTime < 1000L) {
                nextTickTime = 0L;
            }
            handler.cancel();
            TrackingLog.verbose("QoS_Timer", "Timer pause.");
        }
    }

    // Values up to 1000 are taken as seconds, larger ones as milliseconds.
    public void setPeriod(long period) {
        if (period <= 0L) {
            TrackingLog.error("QoS_Timer", "period time is less or equal 0!");
        }
        // For example 30 becomes 30000 ms, 1000 becomes 1000000 ms and 5000 stays 5000 ms; a
        // non-positive value stays non-positive and disables the timer.
        this.period = (period > 1000L ? period : period * 1000L);
    }

    public boolean isRunning() {
        return (isEnabled()) && (state != 0) && (state != 3);
    }

    private void resume() {
        if (isEnabled() && nextTickTime >= 0L) {
            long delay = nextTickTime;
            state = 1;
            handler.schedule(delay);
            nextTickTime = SystemClock.uptimeMillis() + delay;
            TrackingLog.verbose("QoS_Timer", "Timer resume ,next timer will be " + delay + " ms later.");
        }
    }

    private boolean isEnabled() {
        return period > 0L;
    }

    public interface TimerListener {
        void onTick(int i);
    }

    @SuppressLint("HandlerLeak")
    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            sendEmptyMessageDelayed(1, period);
            nextTickTime = (SystemClock.uptimeMillis() + period);

            if (isRunning()) {
                QosTimer.this.listener.onTick(tickCount++);
            } else {
                TrackingLog.verbose("QoS_Timer", "Timer exit.");
            }
        }

        public void schedule(long delay) {
            // Removing the pending message first keeps at most one tick queued.
            cancelPending();
            sendEmptyMessageDelayed(1, delay);
        }

        public void cancel() {
            cancelPending();
        }

        private void cancelPending() {
            removeMessages(1);
        }
    }
}
