/*
 * Drives a self-rescheduling loop on the main looper. startUpdate runs the first update, and the
 * Runnable reposts itself with the delay onUpdate returns until that delay is negative, which
 * clears the updating flag.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls {@link #onUpdate()} on the main thread again and again: each call returns the delay in
 * milliseconds before the next one, or a negative value to stop.
 */
public abstract class PeriodicUpdater {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean updating;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            long next = onUpdate();
            if (next >= 0) {
                handler.postDelayed(this, next);
            } else {
                updating = false;
            }
        }
    };

    /**
     * Runs the first update now; does nothing while updates are already running.
     */
    public void startUpdate() {
        if (!updating) {
            updating = true;
            // The first onUpdate runs directly on the caller's thread; only the later ones come
            // through the main-thread handler.
            update.run();
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    protected abstract long onUpdate();
}
