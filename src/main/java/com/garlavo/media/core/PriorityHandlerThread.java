/*
 * Its only constructor forwards the name and priority unchanged, so the thread behaves like any
 * other HandlerThread.
 */
package com.garlavo.media.core;

import android.os.HandlerThread;

/**
 * A HandlerThread run at the given android.os.Process priority.
 */
public class PriorityHandlerThread extends HandlerThread {

    public PriorityHandlerThread(String name, int priority) {
        super(name, priority);
    }
}
