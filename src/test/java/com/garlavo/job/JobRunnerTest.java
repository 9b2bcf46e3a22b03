/*
 * Tests JobRunner with a JobDispatcher that handles every posted message at once on the posting
 * thread and logs "post" plus the message code. Because of this, the event list records the exact
 * order of dispatches and job callbacks. Step returns a fixed JobState from getState. Fetch always
 * returns WAITING, so another thread has to call finish. The tests cover a finished task, an
 * action completed from another thread, an interrupted wait and a runner that has been shut down.
 */
package com.garlavo.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobRunnerTest {

    /**
     * Synchronized because the finisher thread and the test thread both add to and read this list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Runs each message at once on the posting thread. */
    private final JobDispatcher direct = new JobDispatcher() {
        @Override
        protected void post(int what, Job job) {
            events.add("post" + what);
            dispatchMessage(what, job);
        }

        // Cancelling does nothing, because every message has already been handled by the time post
        // returns.
        @Override
        protected void cancel(int what) {
        }
    };

    /**
     * A task whose getState returns the given state and which logs start, success and failure.
     */
    private class Step extends Job.Task {
        private final JobState state;

        Step(JobState state) {
            this.state = state;
        }

        @Override
        protected JobState getState() {
            events.add("start");
            return state;
        }

        @Override
        protected void onSuccess() {
            events.add("success");
        }

        @Override
        protected void onFailure() {
            events.add("failure");
        }
    }

    /**
     * An action that stays WAITING after start. onSuccess logs the code that setCode stored, so
     * "success-1" shows that code -1 reached the callback.
     */
    private class Fetch extends Job.Action {
        @Override
        protected JobState getState() {
            events.add("start");
            return JobState.WAITING;
        }

        @Override
        protected void onSuccess() {
            events.add("success" + getCode());
        }
    }

    @Test
    public void runsStartThenSuccessInOrder() throws Exception {
        new JobRunner(direct).execute(new Step(Job.JobState.FINISHED));
        // With a FINISHED step, execute posts message 1, which starts the job, and then message 2,
        // which delivers success.
        assertEquals(Arrays.asList("post1", "start", "post2", "success"), events);

        events.clear();
        final Fetch fetch = new Fetch();
        // The finisher spins until runNow has called getState, then completes the action. This
        // ensures that finish never comes before start.
        Thread finisher = new Thread(new Runnable() {
            @Override
            public void run() {
                // waits until the runner has started the job, then completes it
                while (!events.contains("start")) {
                    Thread.yield();
                }
                events.add("finish");
                fetch.setCode(-1);
                fetch.finish();
            }
        });
        finisher.start();
        // runNow blocks until the action finishes. Unlike execute, it logs no post events, as the
        // expected list shows.
        new JobRunner(direct).runNow(fetch);
        // join makes sure the finisher has returned before the list is compared.
        finisher.join();
        assertEquals(Arrays.asList("start", "finish", "success-1"), events);
    }

    @Test
    public void failuresReachTheJobAndTheCaller() {
        // Setting the interrupt flag first makes the wait on the WAITING step fail at once. The
        // runner wraps the InterruptedException in a JobException.
        Thread.currentThread().interrupt(); // the wait for the job is interrupted
        try {
            new JobRunner(direct).execute(new Step(Job.JobState.WAITING));
            fail("expected JobException");
        } catch (JobException expected) {
            assertTrue(expected.getCause() instanceof InterruptedException);
        }
        // Even when the wait fails, message 3 still delivers onFailure to the job.
        assertEquals(Arrays.asList("post1", "start", "post3", "failure"), events);

        events.clear();
        JobRunner runner = new JobRunner(direct);
        // After shutdown, runNow throws before getState is called, so no event is logged.
        runner.shutdown();
        try {
            runner.runNow(new Fetch());
            fail("expected JobException");
        } catch (JobException expected) {
            assertTrue(events.isEmpty());
        }
    }
}
