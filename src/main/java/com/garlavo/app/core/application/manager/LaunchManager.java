/*
 * Runs the app's startup and periodic refresh sequence on a job runner and reports how each run
 * ends. A run fetches configuration feeds, applies them through ConfigManager, asks the progress
 * listeners whether to go on, then loads the menu; its result code of 0, 1 or 2 is delivered on
 * the main thread to the completed listeners. startLaunch and stopLaunch combine bit flags from
 * callers, and one LaunchTask lives while any flag stays set. Activity lifecycle callbacks and a
 * delayed refresh runnable drive later runs. They start one on return to the foreground once the
 * refresh interval has passed, and clear the flags when the last activity stops.
 */
package com.garlavo.app.core.application.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.app.core.request.EngineDataRequest;
import com.garlavo.app.core.request.EngineRequest;
import com.garlavo.app.core.request.EngineResponseRequest;
import com.garlavo.app.core.request.ResultRequest;
import com.garlavo.common.net.HttpClient;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.MenuElement;
import com.garlavo.engine.application.lifecycle.ActivityCallbacks;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.job.Job;
import com.garlavo.job.JobRunner;
import com.garlavo.loader.LoadError;
import com.garlavo.cipher.ConfigValues;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchManager extends AppComponent {
    /**
     * Counter used only while the constants below are initialized in order, so PROGRESS_NONE is
     * -1, PROGRESS_STARTED is 0 and PROGRESS_COMPLETED is 1.
     */
    private static int flagCounter = -1;

    /**
     * Flag - No progress reported yet.
     * Returned by {@link #startLaunch(int)} when a new launch process has just been created.
     */
    public static final int PROGRESS_NONE = flagCounter;

    /**
     * Flag - Launch process has been started.
     */
    public static final int PROGRESS_STARTED = ++flagCounter;

    /**
     * Flag - Launch process has been completed.
     */
    public static final int PROGRESS_COMPLETED = ++flagCounter;

    private long startTime;
    /**
     * Guards launchFlags, which is also read through getLaunchFlags; launchTask itself is only
     * touched from the main-thread-checked startLaunch and stopLaunch.
     */
    private final Object flagsLock = new Object();
    /**
     * Bit set combined from callers: bit 1 is used by startLaunch to restart, bit 2 by the
     * lifecycle and refresh paths, and onLastStopped clears both with 3.
     */
    private int launchFlags;
    private boolean inForeground;
    private LaunchTask launchTask;
    /**
     * Set when the refresh timer fires while the app is in the background, so the next
     * onFirstStarted runs the launch without checking the interval.
     */
    private boolean launchPending;
    /**
     * Uptime in milliseconds of the last run that ended with result 0; onFirstStarted measures the
     * refresh interval from here.
     */
    private long lastCompletedAt;
    private Logger logger = LoggerFactory.getLogger("LaunchManager");

    /**
     * Time between refresh runs in milliseconds; notifyLaunchCompleted replaces it only with a
     * configured value of at least MIN_INTERVAL_MS.
     */
    private long refreshIntervalMs = DEFAULT_INTERVAL_MS;

    /**
     * Get the singleton of LaunchManager.
     *
     * @return current singleton
     */
    public static LaunchManager getInstance() {
        return (LaunchManager) ComponentRegistry.get("lib.manager.launch");
    }

    @Override
    protected void onInit(final Application application) {
        super.onInit(application);
        // Registers the lifecycle adapter during init, so foreground and background transitions
        // are seen from the first activity on.
        ActivityCallbacks.register(application, activityCallbacks);
    }

    public void markStartTime() {
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Start application launching with the given flags.
     * Flag 1 stops the current launch process before the flags are applied.
     *
     * @param flags   flags to apply
     * @return progress of the existing launch process, or {@link #PROGRESS_NONE} if a new one was created.
     */
    public int startLaunch(int flags) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("startLaunchApplication can only be called in main thread.");
        }

        logger.debug("LaunchManager::startLaunchApplication({})", flags);
        // Any explicit start supersedes a launch deferred while in the background.
        launchPending = false;
        if ((flags & 1) != 0) {
            // stopLaunch(0) clears every flag and cancels the running task, so the code below
            // always creates a fresh LaunchTask.
            stopLaunch(0);
        }
        synchronized (flagsLock) {
            launchFlags |= flags;
        }

        int result;
        if (launchTask != null) {
            // Progress is written under the same lock in notifyLaunchProgressChanged2, so this
            // read sees the value set by the job thread.
            synchronized (progressListeners) {
                result = launchTask.getProgress();
            }

        } else {
            launchTask = new LaunchTask();
            launchTask.reset();
            result = PROGRESS_NONE;
        }

        return result;
    }

    /**
     * Stop application launching.
     * Clears the given flags (all flags if zero) and cancels the launch task once no flag is left.
     *
     * @param flags   flags to clear
     */
    public void stopLaunch(int flags) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("stopLaunchApplication can only be called in main thread.");
        }

        logger.debug("LaunchManager::stopLaunchApplication({})", flags);
        synchronized (flagsLock) {
            // A zero argument masks with 0 and clears everything; otherwise only the given bits
            // go, for example flags 3 with stopLaunch(1) leave 2 and keep the task running.
            launchFlags &= (flags != 0 ? ~flags : 0);
        }
        // Any scheduled refresh is always dropped, even when flags remain; notifyLaunchCompleted
        // posts a new one after each run.
        getHandler().removeCallbacks(refreshRunnable);

        // The task is cancelled only once no caller still holds a flag.
        if ((getLaunchFlags() == 0) && (launchTask != null)) {
            launchTask.cancel();
            launchTask = null;
        }
    }

    public int getLaunchFlags() {
        synchronized (flagsLock) {
            return launchFlags;
        }
    }

    /**
     * Register application launch progress listener.
     * Progress changes will result in {@link OnLaunchProgressChangedListener#onLaunchProgress(Job.Handle, int)}
     * being called.
     *
     * @param listener listener to register
     */
    public void addOnLaunchProgressChangedListener(OnLaunchProgressChangedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("registerOnLaunchProgressChangedListener can only be called in main thread.");
        }
        synchronized (progressListeners) {
            if (listener != null) {
                progressListeners.add(listener);
            }
        }
    }

    /**
     * Unregister application launch progress listener.
     *
     * @param listener listener to unregister
     */
    public void removeOnLaunchProgressChangedListener(OnLaunchProgressChangedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("unregisterOnLaunchProgressChangedListener can only be called in main thread.");
        }
        if (listener != null) {
            synchronized (progressListeners) {
                progressListeners.remove(listener);
            }
        }
    }

    /**
     * Reports progress to every registered listener, each through its own ProgressNotifyTask run
     * by the job runner. It returns true when there are no listeners or when at least one task
     * ends with code -1. A false result makes runLaunch return 2.
     */
    private boolean notifyLaunchProgressChanged2(LaunchTask task, JobRunner jobRunner, int progress) {
        boolean isSucceeded = false;

        logger.debug("LaunchManger::notifyLaunchProgressChanged({})", progress);
        final Object[] listeners;
        synchronized (progressListeners) {
            // The listeners are copied and the progress is stored in one locked step, so
            // startLaunch reads a progress value that matches the listeners notified.
            listeners = (progressListeners.size() > 0) ? progressListeners.toArray() : null;
            task.setProgress(progress);
        }
        if (listeners != null) {
            boolean isSucceed = false;
            boolean isResult = false;
            for (final Object listener : listeners) {
                // Each task receives the live set, not the copy, so a listener removed after the
                // copy was taken is skipped in ListenerTask.getState.
                final ProgressNotifyTask notifyTask = new ProgressNotifyTask(progressListeners, progress);
                notifyTask.setListener((OnLaunchProgressChangedListener) listener);
                jobRunner.execute(notifyTask);
                isResult = true;
                // Launch continues if at least one listener succeeded
                if (!isSucceed) {
                    isSucceed = (notifyTask.getCode() == -1);
                }
            }
            isSucceeded = (!isResult || isSucceed);
        } else {
            isSucceeded = true;
        }
        return isSucceeded;
    }

    /**
     * Register application launch completed listener.
     * Completion will result in {@link OnLaunchCompletedListener#onLaunchCompleted(int)} being called.
     *
     * @param listener listener to register
     */
    public void addOnLaunchCompletedListener(OnLaunchCompletedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("registerOnLaunchCompletedListener can only be called in main thread.");
        }
        if (listener != null) {
            completedListeners.add(listener);
        }
    }

    /**
     * Unregister application launch completed listener.
     *
     * @param listener listener to unregister
     */
    public void removeOnLaunchCompletedListener(OnLaunchCompletedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("unregisterOnLaunchCompletedListener can only be called in main thread.");
        }
        if (listener != null) {
            completedListeners.remove(listener);
        }
    }

    private final ActivityCallbacks.ActivityLifecycleAdapter activityCallbacks = new ActivityCallbacks.ActivityLifecycleAdapter() {
        @Override
        public void onFirstStarted(final Activity activity) {
            inForeground = true;
            // The first activity has just been started.
            // Run a pending launch, or a new one if the refresh interval has expired
            if (ApplicationManager.getInstance().isInitialized()) {
                // A deferred refresh starts at once; otherwise the time since the last success
                // decides. With the default 1800000 ms, completing at 1,000,000 and returning at
                // 2,900,000 gives 1,900,000 and starts a launch.
                boolean isIntervalExpired = launchPending;
                if (!isIntervalExpired && (refreshIntervalMs > -1)) {
                    isIntervalExpired = ((SystemClock.uptimeMillis() - lastCompletedAt) >= refreshIntervalMs);
                }
                if (isIntervalExpired) {
                    startLaunch(2);
                }
            }
        }

        @Override
        public void onLastStopped(final Activity activity) {
            inForeground = false;
            // All activities have been stopped.
            // Stop refreshing
            stopLaunch(3);
        }
    };

    private static final long MIN_INTERVAL_MS = Long.parseLong("60000");
    private static final long DEFAULT_INTERVAL_MS = Long.parseLong("1800000");

    /**
     * Posted after each completed run; in the foreground it starts a new launch, in the background
     * it only sets launchPending for the next onFirstStarted.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (inForeground) {
                launchPending = false;
                startLaunch(2);

            } else {
                launchPending = true;
            }
        }
    };

    /**
     * LinkedHashSet keeps registration order and drops duplicates; this set is also the lock
     * shared with notifyLaunchProgressChanged2, startLaunch and ListenerTask.
     */
    private final Set<OnLaunchProgressChangedListener> progressListeners = new LinkedHashSet<>();
    private final Set<OnLaunchCompletedListener> completedListeners = new LinkedHashSet<>();

    /**
     * Interface implemented to listen to {@link #PROGRESS_STARTED} event.
     */
    public interface OnLaunchProgressChangedListener {
        /**
         * Called while application launch progress changed.
         * The launch process is interrupted unless at least one listener's task ends with code -1.
         *
         * @param task     task carrying this notification
         * @param progress progress value
         * @return state of the notification task
         */
        Job.JobState onLaunchProgress(Job.Handle task, int progress);
    }

    /**
     * Interface implemented to listen to completion event.
     */
    public interface OnLaunchCompletedListener {
        /**
         * Called when the launch process has finished.
         *
         * @param result 0 if launch succeeded, 1 if it failed, 2 if a progress listener interrupted it
         */
        void onLaunchCompleted(int result);

    }

    /**
     * Background job for one launch run: load runs runLaunch on the job runner, and the delivered
     * result or error goes to notifyLaunchCompleted, with an error counted as result 1.
     */
    private class LaunchTask extends BackgroundTask {
        private int progress;

        @Override
        protected void deliverResult(final Object data, final boolean isFromCache) {
            //noinspection WrapperTypeMayBePrimitive
            handleResult((Integer) data, isFromCache);
        }

        protected void handleResult(final Integer result, final boolean isFromCache) {
            notifyLaunchCompleted(result);
        }

        @Override
        protected void deliverError(final LoadError e, final boolean isFromCache) {
            notifyLaunchCompleted(1);
        }

        int getProgress() {
            return progress;
        }

        void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        protected Object load(JobRunner jobRunner) {
            //noinspection UnnecessaryLocalVariable
            Integer result = runLaunch(jobRunner);
            return result;
        }

        /**
         * Returns 0 on success, 1 when a required request or step does not end with code -1, and 2
         * when the progress listeners stop the run; the steps run in order because each one uses
         * the data of the one before it.
         */
        protected Integer runLaunch(final JobRunner jobRunner) {
            RequestFutureTask<AppConfig> configTask;
            RequestFutureTask<AppConfig.NestedGroupMap> configGroups;
            final ConfigManager.FeedLoader feedLoader;

            // The loader starts from the localized dynamic_configuration_feed value and carries
            // the device id and serial that DeviceManager resolved in its onInit.
            feedLoader = new ConfigManager.FeedLoader(ConfigManager.LocalizationTable.getValue("dynamic_configuration_feed"));
            feedLoader.setDeviceId(DeviceManager.getInstance().getDeviceId());
            feedLoader.setDeviceSerial(DeviceManager.getInstance().getDeviceSerial());

            // Each pass fetches the current config URL with a blocking request; a failed config
            // request ends the run with 1, while a failed nested group request does not end it.
            while (!feedLoader.isComplete()) {
                configTask = RequestFutureTask.create();
                jobRunner.runNow(configTask.setRequest(new EngineRequest(feedLoader.getUrl(), configTask.getFuture())));
                if (configTask.getCode() != -1) {
                    return 1;
                }
                feedLoader.setConfig(configTask.getResult());
                feedLoader.advance();

                if (feedLoader.needsNested()) {
                    configGroups = RequestFutureTask.create();
                    jobRunner.runNow(configGroups.setRequest(new EngineResponseRequest(feedLoader.getNestedUrl(),
                            configGroups.getFuture())));
                    if (configGroups.getCode() == -1) {
                        feedLoader.setNestedGroups(configGroups.getResult());
                        feedLoader.advance();
                    }
                }
            }

            ConfigManager.ConfigLayer localConfig = null;
            ConfigManager.ConfigLayer remoteConfig = null;
            // When the loader has a raw feed URL, it is requested over the network into
            // localConfig, and the HTTP cache entry for the same URL is parsed into remoteConfig.
            final String feedUrl = feedLoader.getRawFeed();
            if (feedUrl != null) {
                final RequestFutureTask<ConfigManager.ConfigLayer> feedTask = RequestFutureTask.create();
                jobRunner.runNow(feedTask.setRequest(new ResultRequest(feedUrl, feedTask.getFuture())));
                localConfig = feedTask.getResult();
                final FeedFetchTask remoteFetchTask = new FeedFetchTask(feedUrl);
                jobRunner.runNow(remoteFetchTask);
                remoteConfig = remoteFetchTask.getFeedConfig();
            }

            final ConfigApplyTask applyTask = new ConfigApplyTask();
            // nullIfEmpty turns a layer with no values into null before it is applied.
            applyTask.fallbackKey = feedLoader.getConfig();
            applyTask.fallbackValue = feedLoader.getNestedGroups();
            applyTask.primaryValue = nullIfEmpty(localConfig);
            applyTask.secondaryValue = nullIfEmpty(remoteConfig);
            jobRunner.execute(applyTask);
            if (applyTask.getCode() != -1) {
                return 1;
            }
            // Progress listeners see PROGRESS_STARTED only after the new configuration has been
            // applied, and a false result ends the run with 2.
            if (!notifyLaunchProgressChanged2(this, jobRunner, PROGRESS_STARTED)) {
                return 2;
            } else {
                RequestFutureTask<MenuElement> menuTask = null;
                final String menuFeedUrl = ConfigManager.LocalizationTable.getValue("nl.feed.menu");
                if (!TextUtils.isEmpty(menuFeedUrl)) {
                    menuTask = RequestFutureTask.create();
                    // The menu request is submitted without blocking and then awaited; without a
                    // menu URL MenuLoadTask runs with a null menu.
                    jobRunner.submit(menuTask.setRequest(new EngineDataRequest(menuFeedUrl, menuTask.getFuture())));
                }

                if ((menuTask != null) && (jobRunner.await((Job) menuTask).getCode() != -1)) {
                    return 1;

                } else {
                    final MenuLoadTask menuLoadTask = new MenuLoadTask(getApplication());
                    if (menuTask != null) {
                        menuLoadTask.setMenuConfig(menuTask.getResult());
                    }
                    jobRunner.execute(menuLoadTask);
                    return menuLoadTask.getCode() != -1 ? 1 : 0;
                }
            }
        }

        /**
         * Runs for every finished run, with 0, 1 or 2 from runLaunch or 1 from deliverError. It
         * clears all flags and the task through stopLaunch(0), records a success, updates the
         * interval, calls the completed listeners and schedules the next refresh.
         */
        private void notifyLaunchCompleted(int result) {
            logger.debug("LaunchManger::onLaunchCompleted({})", result);
            // Clear launch task
            stopLaunch(0);

            // Mark launch completed
            if (result == 0) {
                // Only a successful run moves the interval baseline and marks the application
                // initialized, which lets onFirstStarted trigger later runs.
                lastCompletedAt = SystemClock.uptimeMillis();
                ApplicationManager.getInstance().markInitialized();
            }

            // Update interval settings
            final long configuredInterval = ConfigValues.parseInt(
                    ConfigManager.LocalizationTable.getValue("nl.service.interval", "config"),
                    -1
            ) * 1000L;
            // The configured value is in seconds and defaults to -1. The int is multiplied by a
            // long, so it cannot overflow. For example "30" gives 30000 and is raised to 60000,
            // "120" gives 120000, and a missing value gives -1000 and keeps the current interval.
            final long refreshInterval;
            // Configured in seconds; never refresh more often than MIN_INTERVAL_MS.
            if (configuredInterval > 0) {
                if (configuredInterval > MIN_INTERVAL_MS) {
                    refreshInterval = configuredInterval;
                } else {
                    refreshInterval = MIN_INTERVAL_MS;
                }
                refreshIntervalMs = refreshInterval;
            } else {
                refreshInterval = refreshIntervalMs;
            }

            // Notify launch completed
            final Iterator<OnLaunchCompletedListener> iterator = completedListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onLaunchCompleted(result);
            }

            // Send next refresh request
            if (refreshInterval > 0) {
                // Posted on the component handler, so refreshRunnable later runs on the handler's
                // thread while startLaunch requires the main thread.
                getHandler().postDelayed(refreshRunnable, refreshIntervalMs);
            }
        }

        /**
         * Keeps a null layer and a layer with at least one value, and returns null for a layer
         * whose values are null or empty.
         */
        private ConfigManager.ConfigLayer nullIfEmpty(ConfigManager.ConfigLayer layer) {
            return ((layer == null) || ((layer.getValues() != null) && (!layer.getValues().isEmpty()))) ? layer : null;
        }
    }

    /**
     * Applies the fetched configuration in a fixed order: primaryValue as layer 2, secondaryValue
     * as layer 1, then the base config and nested groups; it always reports success, code -1.
     */
    static class ConfigApplyTask extends ConditionTask {
        AppConfig fallbackKey;
        AppConfig.NestedGroupMap fallbackValue;
        ConfigManager.ConfigLayer primaryValue;
        ConfigManager.ConfigLayer secondaryValue;

        @Override
        protected boolean checkCondition() {
            ConfigManager.getInstance().applyLayer(2, primaryValue);
            ConfigManager.getInstance().applyLayer(1, secondaryValue);
            ConfigManager.getInstance().applyConfig(fallbackKey, fallbackValue);
            return true;
        }
    }

    /**
     * Passes itself as the Job.Handle to the listener, and the listener's returned JobState
     * becomes the task's state.
     */
    private static class ProgressNotifyTask extends ListenerTask<OnLaunchProgressChangedListener> {
        private final int progress;

        public ProgressNotifyTask(final Set<OnLaunchProgressChangedListener> listeners, final int progress) {
            super(listeners);
            this.progress = progress;
        }

        @Override
        protected Job.JobState notifyListener(final OnLaunchProgressChangedListener listener) {
            return dispatchProgress(listener);
        }

        protected Job.JobState dispatchProgress(OnLaunchProgressChangedListener listener) {
            return listener.onLaunchProgress(this, progress);
        }
    }

    /**
     * Builds a configuration layer from the Volley HTTP cache entry for the URL without making a
     * request, decoding the bytes as UTF-8; code -1 means a layer was parsed, -2 means no URL, no
     * cache entry or empty data.
     */
    static class FeedFetchTask extends Job.Action {
        private final String feedUrl;
        private ConfigManager.ConfigLayer feedConfig;

        public FeedFetchTask(String feedUrl) {
            this.feedUrl = feedUrl;
        }

        ConfigManager.ConfigLayer getFeedConfig() {
            return feedConfig;
        }

        @Override
        protected Job.JobState getState() {
            ConfigManager.ConfigLayer config = null;
            if (!TextUtils.isEmpty(feedUrl)) {
                Cache.Entry cache;
                cache = HttpClient.getCache().get(feedUrl);
                if ((cache != null) && (cache.data != null)) {
                    final String data = new String(cache.data, Charset.forName("UTF-8"));
                    if (!TextUtils.isEmpty(data)) {
                        config = new ConfigManager.ConfigLayer.Parsed(data);
                    }
                }
            }
            feedConfig = config;
            setCode((config != null) ? -1 : -2);
            return Job.JobState.FINISHED;
        }

        @Override
        protected void onFailure() {
            setCode(-2);
            finish();
        }
    }

    static class MenuLoadTask extends ConditionTask {
        private Context context;
        private MenuElement menuConfig;

        public MenuLoadTask(Context context) {
            this.context = context;
        }

        public void setMenuConfig(MenuElement menuConfig) {
            this.menuConfig = menuConfig;
        }

        @Override
        protected boolean checkCondition() {
            MenuManager.getInstance().setMenu(menuConfig);
            return true;
        }
    }

    /**
     * Wraps one Volley request in a job that blocks for its answer. setRequest must be called
     * before the job runs, and the request has to be built with getFuture() as its listener, as
     * every caller does, or the future never completes.
     */
    static class RequestFutureTask<Result> extends Job.Action {
        private Request<?> request;
        private final RequestFuture<Result> future = RequestFuture
                .newFuture();
        private Result result;

        private RequestFutureTask() {
        }

        static <E> RequestFutureTask<E> create() {
            return new RequestFutureTask<>();
        }

        RequestFutureTask<Result> setRequest(Request<?> request) {
            this.request = request;
            this.future.setRequest(request);
            return this;
        }

        Result getResult() {
            return result;
        }

        RequestFuture<Result> getFuture() {
            return future;
        }

        @Override
        protected JobState getState() {
            HttpClient.getRequestQueue().add(request);
            Result data = null;
            try {
                // Blocks the job thread until Volley delivers a response or an error; an
                // interruption or failed request leaves data null and the code -2.
                data = future.get();
            } catch (InterruptedException | ExecutionException e) {
                logFailure(this, e);
            }
            result = data;
            setCode((data != null) ? -1 : -2);
            return JobState.FINISHED;
        }

        @Override
        protected void onFailure() {
            // Cancelling the future releases a thread still blocked in get().
            future.cancel(true);
            setCode(-2);
            finish();
        }

        private static void logFailure(Object task, Exception e) {
            final String type = task.getClass().getSimpleName();
            final String exception = e.getClass().getSimpleName();
            final String message = "Failed to execute job. Target: " + type + ", Exception: " + exception;
            LoggerFactory.getLogger("LaunchManager").error(message);
            e.printStackTrace();
        }
    }

    /**
     * Turns a boolean check into a job result: true gives code -1, the success code used
     * throughout this file, and false gives -2.
     */
    static abstract class ConditionTask extends Job.Task {
        @Override
        protected Job.JobState getState() {
            boolean condition = checkCondition();
            setCode(condition ? -1 : -2);
            return Job.JobState.FINISHED;
        }

        protected abstract boolean checkCondition();
    }

    static abstract class ListenerTask<Listener> extends Job.Task {
        private final Set<Listener> listeners;
        private Listener listener;

        public ListenerTask(Set<Listener> listeners) {
            this.listeners = listeners;
        }

        @Override
        protected Job.JobState getState() {
            // Checked under the listener set's lock so a listener removed after the snapshot is
            // not called; in that case the task finishes without setting a code.
            synchronized (listeners) {
                boolean contains = listeners.contains(listener);
                if (!contains) {
                    return Job.JobState.FINISHED;
                }
            }

            // The code is set to -1 before the listener runs.
            setCode(-1);
            return notifyListener(listener);
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        protected abstract Job.JobState notifyListener(Listener listener);
    }
}
