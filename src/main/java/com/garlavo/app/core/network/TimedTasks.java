/*
 * Tracks the completion of a fixed set of task names, all registered through Builder and all
 * starting incomplete. complete marks one name done, and when none is left incomplete it calls the
 * listener. put does the same after a delay by posting to a Handler on the main looper. Names not
 * added through the Builder are ignored. After cancel nothing more is marked or fired, and pending
 * delays are dropped. Posted completions run on the main thread; direct calls to complete run on
 * the caller's thread, and the fields have no locking.
 */
package com.garlavo.app.core.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of named tasks that complete either when told (complete) or after a delay (put). The
 * listener's onTimeout runs, on the main thread, once every task is complete; a repeatable set
 * runs it again on each later completion, a non-repeatable one only once. cancel() stops it.
 */
public class TimedTasks {

    public interface TimeoutListener {
        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap keeps the names in Builder order. A name added twice collapses to one entry,
     * so completing it once is enough.
     */
    private final Map<String, Boolean> tasks = new LinkedHashMap<>();
    private final TimeoutListener listener;
    private final boolean repeatable;
    /**
     * Set on the first firing and never cleared.
     */
    private boolean fired;
    private boolean cancelled;

    private TimedTasks(Builder builder) {
        this.listener = builder.listener;
        this.repeatable = builder.repeatable;
        for (String name : builder.names) {
            tasks.put(name, Boolean.FALSE);
        }
    }

    /**
     * Completes the task once delayMs has passed (at once for zero or less).
     */
    public void put(final String name, long delayMs) {
        // Posting means completion runs on the main thread even for a zero delay, after the
        // current message ends rather than inside put.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                complete(name);
            }
        }, Math.max(0, delayMs));
    }

    public void complete(String name) {
        // A name that was never registered changes nothing, so a set built with no tasks never
        // fires.
        if (cancelled || !tasks.containsKey(name)) {
            return;
        }
        tasks.put(name, Boolean.TRUE);
        // Entries are never reset to false. Example with tasks a and b, repeatable: complete(a)
        // returns because b is still false, complete(b) fires, and a later complete(a) finds every
        // value true and fires again. A non-repeatable set stops at the second check.
        if (tasks.containsValue(Boolean.FALSE) || (fired && !repeatable)) {
            return;
        }
        fired = true;
        // With no listener the set still records that it fired, so a non-repeatable set with no
        // listener never fires later either.
        if (listener != null) {
            listener.onTimeout();
        }
    }

    public void cancel() {
        cancelled = true;
        // A null token removes every pending callback on this handler, that is, every outstanding
        // put. The cancelled flag blocks direct complete calls too. Nothing resets it, so a
        // cancelled set stays dead.
        handler.removeCallbacksAndMessages(null);
    }

    public static class Builder {
        private TimeoutListener listener;
        /**
         * Defaults to false, so a set fires once unless the builder says otherwise.
         */
        private boolean repeatable;
        private final List<String> names = new ArrayList<>();

        public Builder setListener(TimeoutListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRepeatable(boolean repeatable) {
            this.repeatable = repeatable;
            return this;
        }

        public Builder addTask(String name) {
            names.add(name);
            return this;
        }

        public TimedTasks build() {
            return new TimedTasks(this);
        }
    }
}
