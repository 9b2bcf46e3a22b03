/*
 * Checks that TimedTasks calls its listener once every named task ("launch" and "minimum") is
 * complete. put(name, ms) makes a task complete itself after that delay on the main looper. The
 * tests also cover repeatable against one-shot firing, and cancel.
 */
package com.garlavo.app.core.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimedTasksTest {

    /**
     * Counts listener calls from every TimedTasks built in one test; JUnit's new instance per test
     * resets it to 0.
     */
    private int timeouts;

    private TimedTasks build(boolean repeatable) {
        return new TimedTasks.Builder().setListener(new TimedTasks.TimeoutListener() {
            @Override
            public void onTimeout() {
                timeouts++;
            }
        }).setRepeatable(repeatable).addTask("launch").addTask("minimum").build();
    }

    @Test
    public void firesOnlyOnceEveryTaskIsComplete() {
        TimedTasks tasks = build(true);
        tasks.put("minimum", 2000);
        tasks.complete("launch");
        assertEquals(0, timeouts);
        // At 1999 ms "minimum" is still pending; the next 1 ms reaches its 2000 ms delay and
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, timeouts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, timeouts);
        // repeatable: a later completion fires again
        tasks.complete("launch");
        assertEquals(2, timeouts);
    }

    @Test
    public void nonRepeatableFiresOnceAndCancelStopsIt() {
        TimedTasks once = build(false);
        once.complete("minimum");
        once.complete("launch");
        // A second completion does not fire again when the tasks are not repeatable.
        once.complete("launch");
        assertEquals(1, timeouts);

        TimedTasks cancelled = build(true);
        // Even a 0 ms delay needs the looper to run, and cancel comes first, so nothing fires.
        cancelled.put("minimum", 0);
        cancelled.cancel();
        cancelled.complete("launch");
        shadowOf(Looper.getMainLooper()).idle();
        // The 1 here is the call from the "once" tasks above; the cancelled tasks added none.
        assertEquals(1, timeouts);
    }
}
