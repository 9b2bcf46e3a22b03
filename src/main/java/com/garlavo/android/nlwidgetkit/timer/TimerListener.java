/*
 * Callbacks for formatted timer ticks, with a caller tag, and for completion.
 */
package com.garlavo.android.nlwidgetkit.timer;

public interface TimerListener {
    void onTick(String text, String tag);
    void onFinish();
}
