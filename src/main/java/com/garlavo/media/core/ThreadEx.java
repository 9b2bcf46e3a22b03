/*
 * Runs a worker loop that a subclass keeps going while isRunning(); start() raises the flag before
 * the thread runs, and stopAndWait() lowers it, interrupts the thread and joins it.
 */
package com.garlavo.media.core;

/**
 * A worker thread whose run() loops while isRunning(); stopAndWait() ends the loop and joins.
 */
public class ThreadEx extends Thread {
    private volatile boolean mRunning = false;

    @Override
    public synchronized void start() {
        mRunning = true;
        super.start();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void stopAndWait() {
        mRunning = false;
        // This wakes a worker that is blocked in sleep or wait, so it rechecks the flag.
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
