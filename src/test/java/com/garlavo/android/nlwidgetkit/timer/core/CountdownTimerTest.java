/*
 * Checks that a CountdownTimer over 3000 ms with a 1000 ms interval reports ticks to its attached
 * listener and finishes exactly once. The main looper is idled for 4 s, past the end, so every
 * posted tick and the finish get to run.
 */
package com.garlavo.android.nlwidgetkit.timer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.android.nlwidgetkit.timer.TimerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountdownTimerTest {

    @Test
    public void ticksDownToZeroThenFinishes() {
        final List<String> ticks = new ArrayList<>();
        final int[] finished = {0};
        CountdownTimer timer = new CountdownTimer(new AbstractTimer.Config.Builder()
                .setStartMillis(0).setEndMillis(3000).setIntervalMillis(1000).build());
        timer.attach(new TimerListener() {
            @Override
            public void onTick(String text, String tag) {
                // Text and tag are joined so that one assertion checks both.
                ticks.add(text + tag);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        }, "t");
        timer.startTicking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("0-0-0-3-t", ticks.get(0));
        // Only a lower bound is checked, since the exact tick count at the edges is not pinned
        // down.
        assertTrue(ticks.size() >= 3);
        assertEquals(1, finished[0]);
    }
}
