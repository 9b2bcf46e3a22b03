/*
 * Background thread that runs scripts from the app's assets on behalf of DispatchRequests. run()
 * first loads every file under the js asset folder. It then loops, taking requests from a priority
 * queue, running the named script (loading it on demand if needed) and posting the result to the
 * request's listener on the main thread. Per-script settings read at load time are cached in
 * scriptParams, and other threads read them through getScriptParams. enqueue can be called from
 * any thread; shutdown clears the queue, sets the stop flag and interrupts the blocking take.
 */
package com.garlavo.android.tracking.core2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.garlavo.android.tracking.js.Script;
import com.garlavo.android.tracking.js.ScriptLoader;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ScriptDispatcher extends Thread {

    private final Context appContext;
    private final Handler mainHandler;
    /**
     * Ordered by DispatchRequest.compareTo, which is priority first and then enqueue sequence.
     */
    private final BlockingQueue<DispatchRequest> requestQueue = new PriorityBlockingQueue<DispatchRequest>();
    /**
     * Concurrent because getScriptParams reads it from other threads while the dispatcher thread
     * writes it.
     */
    private final ConcurrentHashMap<String, ArrayMap<String, String>> scriptParams = new ConcurrentHashMap<String, ArrayMap<String, String>>();
    /**
     * Only read and written from code reached through run(), so only the dispatcher thread touches
     * it.
     */
    private final ArrayMap<String, Script> scripts = new ArrayMap<String, Script>();
    private final AssetManager assets;
    private final AtomicInteger sequence = new AtomicInteger();
    private volatile boolean stopped = false;
    private ScriptLoader scriptLoader;

    public ScriptDispatcher(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        assets = appContext.getAssets();
        setName("NLTracking_JSDispatcher");
    }

    public void enqueue(DispatchRequest request) {
        if (!stopped) {
            // The sequence has to be set before add, because the queue compares it on insertion.
            // Requests made after shutdown are dropped without notice.
            request.sequence = nextSequence();
            requestQueue.add(request);
        }
    }

    public Map<String, String> getScriptParams(String scriptId) {
        return scriptParams.get(scriptId);
    }

    public void shutdown() {
        requestQueue.clear();
        // The interrupt wakes the thread out of take(). The resulting InterruptedException is
        // caught in processNextRequest, and the loop then exits because stopped is true.
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Created on the dispatcher thread, so script loading happens off the main thread.
        scriptLoader = new ScriptLoader(new ScriptLoader.AssetContext(appContext));

        // If listing or loading the assets fails, the dispatcher stops for good and later enqueue
        // calls are ignored.
        if (!loadScripts()) {
            shutdown();
            return;
        }
        while (!stopped) {
            processNextRequest();
        }
    }

    private int nextSequence() {
        return sequence.incrementAndGet();
    }

    private boolean loadScripts() {
        boolean result = false;
        try {
            // Each asset is cached under the key "js/<name>". A request's scriptName must use that
            // same form to hit the cache; any other name is loaded on demand under that name.
            String[] names = assets.list("js");
            if (names != null && names.length > 0) {
                for (String name : names) {
                    loadScript("js/" + name);
                }
            }
            // Reached even when the folder is empty, so an empty js folder still counts as
            // success. An exception from any one script stops the remaining loads and makes the
            // method return false.
            result = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    private void processNextRequest() {
        DispatchRequest request = null;
        try {
            // Blocks until a request arrives or the thread is interrupted.
            request = requestQueue.take();
            String scriptId = request.scriptName;
            Map<String, Object> params = request.params;
            Script script = scripts.get(scriptId);
            if (script == null) {
                script = loadScript(scriptId);
            }
            // Requests with null or empty params, or with no listener, are taken off the queue
            // without the script being run.
            if (script != null && params != null && !params.isEmpty()) {
                if (request.listener != null) {
                    Map<String, String> result;
                    if (request.isAsync()) {
                        result = script.executeAsync(params);
                    } else {
                        result = script.execute(params);
                    }
                    notifyListener(request, result);
                }
            }
        } catch (Throwable throwable) {
            // Every failure, including the interrupt sent by shutdown, is logged, and the loop
            // carries on to check the stopped flag.
            TrackingLog.debug("JSDispatcher", String.format("Unhandled %s %s",
                    request != null ? request.scriptName : "Non-Request",
                    throwable.toString()));
        }
    }

    private Script loadScript(String scriptId) {
        Script script = scriptLoader.load(scriptId);
        scripts.put(scriptId, script);

        // Copies six named script properties into a map, so other threads can read them through
        // getScriptParams without touching the script itself.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("VOD_MILESTONES", script.getProperty("VOD_MILESTONES"));
        params.put("LIVE_DURATION", script.getProperty("LIVE_DURATION"));
        params.put("VOD_DURATION", script.getProperty("VOD_DURATION"));
        params.put("TIME_INTERVAL", script.getProperty("TIME_INTERVAL"));
        params.put("OVER_SEEK_MILESTONE", script.getProperty("OVER_SEEK_MILESTONE"));
        params.put("OA_TRACK_TYPE", script.getProperty("OA_TRACK_TYPE"));
        scriptParams.put(scriptId, params);

        return script;
    }

    private void notifyListener(final DispatchRequest request, final Map<String, String> result) {
        if (request.listener != null) {
            // Posted to the main looper, so listeners run on the main thread and never on the
            // dispatcher thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onComplete(request, result);
                }
            });
        }
    }

    public interface ResultListener {
        void onComplete(DispatchRequest request, Map<String, String> result);
    }
}
