/*
 * Base timer state shared with subclasses: the window and tick interval copied from a Config, one
 * attached listener with its tag, and an optional listener list. Subclasses drive ticks through
 * startTicking and stopTicking. start() stops ticking, records an elapsed-realtime mark and sets
 * running, which a subclass can use to deduct the time passed before ticking resumes.
 */
package com.garlavo.android.nlwidgetkit.timer.core;

import android.os.SystemClock;

import com.garlavo.android.nlwidgetkit.timer.TimerListener;

import java.util.ArrayList;

public abstract class AbstractTimer {
    /**
     * Holds SystemClock.elapsedRealtime() at the last start(), so it keeps counting through deep
     * sleep and ignores wall-clock changes.
     */
    protected long startedAt;
    protected long startMillis;
    protected long endMillis;
    protected long intervalMillis;
    protected boolean running;
    protected boolean padZeros;

    protected TimerListener listener;
    protected String tag;
    protected ArrayList<TimerListener> listeners;

    public AbstractTimer(Config config) {
        startMillis = config.getStartMillis();
        endMillis = config.getEndMillis();
        intervalMillis = config.getIntervalMillis();
        padZeros = config.isPadZeros();
    }

    /**
     * Replaces any previous single listener; the listener list is left as is.
     */
    public void attach( TimerListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    public void detach() {
        listener = null;
        tag = null;
    }

    /**
     * Only the list is affected; a listener set through attach stays until detach.
     */
    public void removeListener(TimerListener listener) {
        if (null != listeners && ! listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    public abstract void startTicking();

    public abstract void stopTicking();

    public void start() {
        stopTicking();
        startedAt = SystemClock.elapsedRealtime();
        running = true;
    }

    public void reset() {
        if (null != listeners) {
            listeners.clear();
            listeners = null;
        }
        detach();
    }

    public static class Config {
        /**
         * The builder itself is kept, not copied, so the getters read its current fields and
         * changing the builder after build changes this Config too.
         */
        private Builder builder;

        Config(Builder builder) {
            this.builder = builder;
        }

        public long getStartMillis() {
            return builder.startMillis;
        }

        public long getEndMillis() {
            return builder.endMillis;
        }

        public long getIntervalMillis() {
            return builder.intervalMillis;
        }

        public boolean isPadZeros() {
            return builder.padZeros;
        }

        public static class Builder {
            long startMillis;
            long endMillis;
            /**
             * Ticks default to one second; start and end default to zero.
             */
            long intervalMillis = 1000;
            boolean padZeros;

            public Builder() {
            }

            public Builder setStartMillis(long millis) {
                startMillis = millis;
                return this;
            }

            public Builder setEndMillis(long millis) {
                endMillis = millis;
                return this;
            }

            public Builder setIntervalMillis(long millis) {
                intervalMillis = millis;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }

    }
}
