/*
 * Runs AsyncLoader subclasses on an inline executor and records each result, or each error's name,
 * in one list. The main looper is drained after each start, so every delivery lands before the
 * next load begins. The tests check how data, null and the two exception types map to what is
 * delivered, that a destroyed tracker gets nothing, and that retries repeat while shouldRetry
 * allows them. Loaders must leave the tracker once they are done.
 */
package com.garlavo.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.common.error.LegacyException;
import com.garlavo.common.parser.exception.ParseException2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncLoaderTest {

    /**
     * Shared by every loader in a test, and JUnit builds a new instance per test method, so it
     * starts empty each time.
     */
    private final List<String> delivered = new ArrayList<>();

    private class Loader extends AsyncLoader<String> {
        private final Exception failure;
        private final String data;

        Loader(LifecycleTracker context, String data, Exception failure) {
            super(context);
            this.data = data;
            this.failure = failure;
            // Runs the load on the calling thread, so only what the loader posts to the main
            // looper is left for idle to run.
            setExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            });
        }

        @Override
        protected String loadData() throws LegacyException, ParseException2 {
            // The exception passed in picks which checked exception is thrown; with none, the data
            // is returned, null included.
            if (failure instanceof LegacyException) {
                throw (LegacyException) failure;
            }
            if (failure instanceof ParseException2) {
                throw (ParseException2) failure;
            }
            return data;
        }

        @Override
        protected boolean shouldLoad(boolean reset) {
            // Always loads, whatever reset says.
            return true;
        }

        @Override
        protected void deliverResult(String result, boolean reset) {
            delivered.add(result);
        }

        @Override
        protected void deliverError(LoadError error, boolean reset) {
            // Errors go in as their enum names, so results and errors can be compared in one list.
            delivered.add(error.name());
        }
    }

    private void load(LifecycleTracker context, String data, Exception failure) {
        new Loader(context, data, failure).reset();
        // Runs everything posted to the main looper, so this load has delivered before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversResultOrError() {
        LifecycleTracker context = new LifecycleTracker();
        load(context, "data", null);
        // Null data with no exception is expected to come back as DATA_NOT_FOUND.
        load(context, null, null);
        load(context, null, new LegacyException());
        load(context, null, new ParseException2("bad"));

        assertEquals(Arrays.asList("data", "DATA_NOT_FOUND", "CONNECTION_ERROR", "DATA_PARSE_ERROR"), delivered);
        assertTrue(context.loaders.isEmpty()); // each loader detaches once delivered
    }

    @Test
    public void destroyedContextGetsNothing() {
        LifecycleTracker context = new LifecycleTracker();
        context.onDestroy();
        load(context, "data", null);
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void retriesWhileTheLoaderAsksForIt() {
        LifecycleTracker context = new LifecycleTracker();
        context.onCreate();
        new Loader(context, null, new LegacyException()) {
            @Override
            protected boolean shouldRetry(String result, LoadError error) {
                // Reads the shared list. Three expected deliveries fit a check made after each
                // one: it retries at sizes 1 and 2 and stops at 3.
                return delivered.size() < 3;
            }
        }.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("CONNECTION_ERROR", "CONNECTION_ERROR", "CONNECTION_ERROR"), delivered);
        assertTrue(context.loaders.isEmpty());
    }
}
