/*
 * Checks that ScriptDispatcher runs tracking scripts in the background and hands each finished
 * request's output map to its listener, while a request whose script cannot run never reports
 * back. The test enqueues three requests and polls until two results arrive. It then checks those
 * results in order, along with the params that getScriptParams reads for each script.
 */
package com.garlavo.android.tracking.core2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.android.tracking.params.event.PageParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScriptDispatcherTest {

    @Test
    public void runsTheAssetScriptsAndDropsARequestWhoseScriptFails() throws Exception {
        ScriptDispatcher dispatcher = new ScriptDispatcher(RuntimeEnvironment.getApplication());
        // The dispatcher is started before anything is enqueued and shut down only after the wait
        // below, so all three requests get their chance to run.
        dispatcher.start();
        final List<Map<String, String>> results = new ArrayList<>();
        ScriptDispatcher.ResultListener listener = new ScriptDispatcher.ResultListener() {
            @Override
            public void onComplete(DispatchRequest request, Map<String, String> result) {
                // Results are kept in delivery order, and the assertions rely on it: index 0 is
                // the page request and index 1 is the async one.
                results.add(result);
            }
        };
        // The page params carry pageName "home", and the script's output is expected to add
        // _trackType "PAGE".
        Map<String, Object> page = new PageParams(null, "START", "home").toMap();
        Map<String, Object> notOpen = new HashMap<String, Object>(Collections.singletonMap("errorCode", "EVENTUNDEFINED"));

        // No result ever comes for this script, so the loop below waits for two results, not
        // three.
        dispatcher.enqueue(DispatchRequest.createNormal("js/missing.js", page, listener));
        dispatcher.enqueue(DispatchRequest.createNormal("js/qos.js", page, listener));
        dispatcher.enqueue(DispatchRequest.createAsync("js/qos.js", notOpen, listener));
        // Waits at most 200 rounds of 25 ms, about 5 seconds, and idles the main looper each round
        // so posted callbacks run; it stops as soon as two results are in.
        for (int i = 0; i < 200 && results.size() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dispatcher.shutdown();

        assertEquals(2, results.size());
        assertEquals("PAGE", results.get(0).get("_trackType"));
        assertEquals("home", results.get(0).get("pageName"));
        assertEquals("EVENTUNDEFINED", results.get(1).get("errorCode"));
        // The ga.js params are readable even though no request here named that script.
        assertEquals("25,50,75,100", dispatcher.getScriptParams("js/qos.js").get("VOD_MILESTONES"));
        assertEquals("1-60,10|61+,60", dispatcher.getScriptParams("js/ga.js").get("LIVE_DURATION"));
    }
}
