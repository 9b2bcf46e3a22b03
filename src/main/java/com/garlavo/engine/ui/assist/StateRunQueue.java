/*
 * Holds a coarse fragment state from idle to resumed and defers work until the resumed state.
 * Runnables submitted earlier are kept, at most one per key, and run in ascending key order when
 * the state becomes resumed, then dropped. Moving to idle discards them without running them.
 */
package com.garlavo.engine.ui.assist;

import android.util.SparseArray;

public class StateRunQueue {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;

    private int state = STATE_IDLE;
    private SparseArray<Runnable> pendingRunnables;

    public boolean isResumed() {
        return state >= STATE_RESUMED;
    }

    public boolean isNotResumed() {
        return state < STATE_RESUMED;
    }

    public boolean isIdle() {
        return state < STATE_CREATED;
    }

    /**
     * The target state serves only as the key. While not resumed, a second runnable with the same
     * key replaces the first, and a null runnable removes whatever is queued under that key.
     */
    public void runWhenState(int targetState, Runnable runnable) {
        boolean removePendingRunnable = true;
        if (runnable != null) {
            if (isNotResumed()) {
                if (pendingRunnables == null) {
                    pendingRunnables = new SparseArray<>();
                }
                pendingRunnables.put(targetState, runnable);
                removePendingRunnable = false;
            } else {
                runnable.run();
            }
        }

        if (removePendingRunnable && pendingRunnables != null) {
            pendingRunnables.remove(targetState);
        }
    }

    public void setState(int newState) {
        if (state != newState) {
            // The state is stored before queued runnables run, so a runnable that submits more
            // work sees isResumed as true and runs that work at once.
            state = newState;
            switch (newState) {
                case STATE_RESUMED:
                    if (pendingRunnables != null) {
                        int size = pendingRunnables.size();
                        for (int index = 0; index < size; index++) {
                            pendingRunnables.valueAt(index).run();
                        }
                    }
                    // falls through: pending runnables are dropped once run
                case STATE_IDLE:
                    if (pendingRunnables != null) pendingRunnables.clear();
                    break;
            }
        }
    }
}
