/*
 * Accumulates playback time on the monotonic elapsedRealtime clock. A runningSince of -1 means the
 * clock is stopped; any other value is when the current stretch began.
 */
package com.garlavo.media.control.assist;

import android.os.SystemClock;

/**
 * Adds up the time spent playing between start or resume and pause or complete.
 */
public class WatchedTimeTracker {

    private long watched;
    private long runningSince = -1;

    public void start() {
        watched = 0;
        runningSince = SystemClock.elapsedRealtime();
    }

    public void resume() {
        // Resume while running and pause while stopped do nothing, so repeated calls never count a
        // stretch twice.
        if (runningSince < 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (runningSince >= 0) {
            watched += SystemClock.elapsedRealtime() - runningSince;
            runningSince = -1;
        }
    }

    public void complete() {
        pause();
    }

    /**
     * Milliseconds watched, including the part still running.
     */
    public long getWatchedTime() {
        return runningSince < 0 ? watched : watched + SystemClock.elapsedRealtime() - runningSince;
    }
}
