/*
 * Holds one shared cached thread pool behind a lazily loaded singleton: the holder class builds
 * the instance on the first getInstance call, and getExecutor builds the pool on its own first
 * call.
 */
package com.garlavo.android.nlwidgetkit.imageview.pool;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorSingleton {

    /**
     * The JVM initialises this holder only when getInstance first touches it.
     */
    private static class InstanceHolder {

        private static final ExecutorSingleton instance = new ExecutorSingleton();
    }

    public static ExecutorSingleton getInstance() {
        return InstanceHolder.instance;
    }

    private ThreadPoolExecutor executor;

    public ThreadPoolExecutor getExecutor() {

        // The pool is created on first request and reused after that.
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        return executor;
    }
}
