/*
 * Checks RequestManager scheduling in two ways. Handler requests run on the main looper, so
 * Robolectric's paused clock controls exactly when they fire. Requests without the handler flag
 * run on a pool and are observed with real waits. Both cover one-shot and repeating runs and
 * cancellation, by request or by tag.
 */
package com.garlavo.android.nlwidgetkit.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestManagerTest {

    private static Runnable counting(final AtomicInteger runs) {
        return new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock and runs everything that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void handlerRequestsRunAfterTheirDelayRepeatAndStopWhenCancelled() {
        // The manager is a singleton shared by both tests, so each test uses its own counters and
        // cancels its repeating work.
        RequestManager manager = RequestManager.getInstance();
        AtomicInteger once = new AtomicInteger();
        AtomicInteger repeating = new AtomicInteger();
        AtomicInteger dropped = new AtomicInteger();
        manager.schedule(new Request.RequestBuilder(counting(once)).setUseHandler(true).setDelay(1000).build());
        Request refresh = manager.schedule(new Request.RequestBuilder(counting(repeating))
                .setUseHandler(true).setDelay(100).setInterval(500).build());
        Request cancelled = manager.schedule(new Request.RequestBuilder(counting(dropped))
                .setUseHandler(true).setDelay(200).build());
        // Cancelled before its 200 ms delay, this request must never run; the last check confirms
        // it.
        manager.cancel(cancelled);

        idle(999);
        assertEquals(0, once.get());
        assertEquals(2, repeating.get()); // at 100 and 600
        idle(1);
        assertEquals(1, once.get());
        idle(700);                        // 1100, 1600
        assertEquals(4, repeating.get());

        manager.cancel(refresh);
        // Five more seconds would hold ten more repeats at 500 ms; none come after the cancel, and
        // the one-shot does not run again.
        idle(5000);
        assertEquals(1, once.get());
        assertEquals(4, repeating.get());
        assertEquals(0, dropped.get());
    }

    @Test
    public void poolRequestRepeatsUntilItsTagIsCancelled() throws Exception {
        final CountDownLatch threeRuns = new CountDownLatch(3);
        final AtomicInteger runs = new AtomicInteger();
        RequestManager.getInstance().schedule(new Request.RequestBuilder(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
                threeRuns.countDown();
            }
        }).setDelay(10).setInterval(20).setTag("pool").build());

        // Pool runs happen on other threads, so the test waits in real time, up to five seconds,
        // for three runs.
        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
        RequestManager.getInstance().cancelByTag("pool");
        Thread.sleep(50); // a run already started may still finish
        int afterCancel = runs.get();
        Thread.sleep(200);
        assertEquals(afterCancel, runs.get());
    }
}
