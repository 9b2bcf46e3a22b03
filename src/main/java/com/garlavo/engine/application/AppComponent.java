/*
 * Lets application-wide services share one main-thread Handler, one cached thread pool and one
 * LifecycleTracker, wired in by ComponentRegistry. Components are registered under string keys.
 * Then initAll injects the shared objects and calls onInit on each, postInitAll calls onPostInit,
 * and notifyConfigChanged forwards configuration changes, all in registration order. Register
 * every component before initAll, because these fields stay null until it runs.
 */
package com.garlavo.engine.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.garlavo.loader.LifecycleTracker;
import com.garlavo.loader.job.CancellableTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AppComponent {

    // Returns null until ComponentRegistry.initAll has run for this component.
    public final Application getApplication() {
        return application;
    }

    // Needs initAll to have set the application first; before that the call throws
    // NullPointerException.
    public final Resources getResources() {
        return application.getResources();
    }

    public final Handler getHandler() {
        return handler;
    }

    protected void onInit(Application app) {
    }

    protected void onPostInit(Application app) {
    }

    protected void onConfigChanged(Application app, Configuration newConfig) {
    }

    String name;

    Application application;

    Handler handler;

    Executor executor;

    LifecycleTracker taskRunner;

    private static class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Numbers threads from 1 upward, for example "Application Background Task #1" then
            // "#2", using an atomic counter so two threads created at once get distinct numbers.
            return new Thread(r, "Application Background Task #" + threadCount.getAndIncrement());
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public final static class ComponentRegistry {

        public static AppComponent get(String key) {
            return components.get(key);
        }

        public static void register(String key, AppComponent component) {
            components.put(key, component);
        }

        // LinkedHashMap keeps registration order for every lifecycle pass; registering a key again
        // replaces its component but keeps the key's first position.
        private static final Map<String, AppComponent> components = new LinkedHashMap<String, AppComponent>();

        public static void initAll(Application application) {
            // Created once per call, so every component registered at this point shares the same
            // handler, pool and tracker.
            Handler handler = new Handler(Looper.getMainLooper());
            Executor executor = Executors.newCachedThreadPool(new BackgroundThreadFactory());
            LifecycleTracker taskRunner = new LifecycleTracker();
            AppComponent component;
            for (Map.Entry<String, AppComponent> entry : components.entrySet()) {
                component = entry.getValue();
                component.name = entry.getKey();
                component.application = application;
                component.handler = handler;
                component.executor = executor;
                component.taskRunner = taskRunner;
                component.onInit(application);
            }
        }

        public static void postInitAll(Application application) {
            for (AppComponent component : components.values()) {
                component.onPostInit(application);
            }
        }

        public static void notifyConfigChanged(Application application, Configuration newConfig) {
            for (AppComponent component : components.values()) {
                component.onConfigChanged(application, newConfig);
            }
        }
    }

    public abstract class BackgroundTask<Result> extends CancellableTask<Result> {

        public BackgroundTask() {
            // Reads the enclosing component's executor and tracker, so this constructor needs
            // initAll to have run for that component, or it passes nulls.
            this(AppComponent.this.taskRunner, AppComponent.this.executor);
        }

        public BackgroundTask(LifecycleTracker taskRunner, Executor executor) {
            super(taskRunner);
            setExecutor(executor);
        }

        @Override
        protected boolean shouldLoad(boolean changed) {
            return true;
        }
    }
}
