/*
 * Keeps one process-wide tracker that owns the shared common parameters and a ScriptDispatcher,
 * and passes events to registered TrackingModule instances in registration order. Activity
 * lifecycle events reach every module. Player and playback events reach only modules whose
 * isActive returns true. A count of started activities turns the first start into onAppForeground
 * and the last stop into onAppBackground. initialize must run before getInstance returns non-null,
 * and the object from getLifecycleCallbacks must be registered with the Application before any
 * lifecycle dispatch happens.
 */
package com.garlavo.android.tracking.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garlavo.android.tracking.core2.BaseTracker;
import com.garlavo.android.tracking.core2.MediaPlayerTracker;
import com.garlavo.android.tracking.core2.ScriptDispatcher;
import com.garlavo.android.tracking.core2.TrackingLog;
import com.garlavo.android.tracking.core2.TrackingManager;
import com.garlavo.android.tracking.core2.VideoTracker;
import com.garlavo.android.tracking.params.CommonParams;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.android.tracking.params.event.PageParams;
import com.garlavo.android.tracking.params.media.MediaParams;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 监控SDK前端接口类
 *
 */
public class GarlaVoTracker {
    private final Context appContext;
    /**
     * LinkedHashMap keeps dispatch in registration order. Registering under an existing name
     * replaces that module but keeps the original position in the iteration order.
     */
    private final Map<String, TrackingModule> modules = new LinkedHashMap<>();
    private final CommonParams dataStore;
    private final ScriptDispatcher uploader;
    /**
     * Set once by initialize and null until then; getInstance callers, including MediaCollector,
     * depend on initialize having run.
     */
    private static GarlaVoTracker instance;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Number of activities between onActivityStarted and onActivityStopped. Going from 0 to 1
     * marks the app entering the foreground, and going from 1 to 0 marks it entering the
     * background.
     */
    private int foregroundCount;
    /**
     * isLogLevelEnabled accepts every level up to and including this value. For example, level 5
     * passes and level 12 does not.
     */
    private int logLevel = 9;
    /**
     * Starts empty, so getConfigInt returns the caller's default for every key unless this map is
     * replaced.
     */
    private Map<String, Integer> configValues = Collections.emptyMap();

    public static GarlaVoTracker getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the tracker and runs the callback. Later calls return without
     * changing the instance and without calling their callback. Storing the application context
     * keeps the singleton from holding an Activity.
     */
    public static void initialize(Context context, InitCallback callback) {
        if (instance == null) {
            instance = new GarlaVoTracker(context.getApplicationContext());
            if(callback != null)
                callback.onInitialized(instance);
        }
    }

    private GarlaVoTracker(Context context) {
        this.appContext = context.getApplicationContext();
        this.dataStore = new CommonParams(context);
        // The dispatcher is created and started before any module can register, so BaseTracker
        // modules are always handed an already started instance.
        this.uploader = new ScriptDispatcher(appContext);
        uploader.start();
        Log.d("GarlaVoTracking", "GarlaVoTracking Framework version 4.3.4");
    }

    public void setDebugMode(boolean mode) {
        TrackingLog.setEnabled(mode);
    }

    public boolean isDebugMode() {
        return TrackingLog.isEnabled();
    }

    public GarlaVoTracker registerModule(TrackingModule module) {
        return registerModule(module.getName(), module);
    }

    /**
     * A null name is accepted by the LinkedHashMap. The one-argument overload takes the key from
     * module.getName().
     */
    public GarlaVoTracker registerModule(String name, TrackingModule module) {
        modules.put(name, module);
        // BaseTracker modules receive the shared ScriptDispatcher through their onPlayerEvent
        // overload.
        if(module instanceof BaseTracker) {
            ((BaseTracker) module).onPlayerEvent(uploader);
        }
        // A module added while an activity is already started would otherwise miss the foreground
        // transition, so it is told at once.
        if((module!=null) && (foregroundCount > 0)) {
            module.onAppForeground();
        }
        return this;
    }

    public boolean isLogLevelEnabled(int level) {
        return level <= this.logLevel;
    }

    public int getConfigInt(String key, int defaultValue) {
        if(configValues.containsKey(key)) {
            return configValues.get(key);
        }
        return defaultValue;
    }

    public CommonParams getDataStore() {
        return this.dataStore;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        // Created lazily and cached, so every call returns the same callback object.
        if(lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    dispatchActivityCreated(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    dispatchActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    dispatchActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    dispatchActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    dispatchActivityStopped(activity);
                }

                // Saved instance state is not forwarded to modules.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    dispatchActivityDestroyed(activity);
                }
            };
        }

        return lifecycleCallbacks;
    }

    private void dispatchActivityCreated(Activity activity) {
        for(TrackingModule module : modules.values()) {
            module.onActivityCreated(activity);
        }
    }

    private void dispatchActivityStarted(Activity activity) {
        for(TrackingModule module : modules.values()) {
            module.onActivityStarted(activity);
        }

        // Activity callbacks go out first. Only the first started activity, when the count is
        // still 0, triggers onAppForeground.
        if(foregroundCount == 0) {
            for(TrackingModule module : modules.values()) {
                module.onAppForeground();
            }
        }
        foregroundCount++;
    }

    private void dispatchActivityResumed(Activity activity) {
        for(TrackingModule module : modules.values()) {
            module.onActivityResumed(activity);
        }
    }

    private void dispatchActivityPaused(Activity activity) {
        for(TrackingModule module : modules.values()) {
            module.onActivityPaused(activity);
        }
    }

    private void dispatchActivityStopped(Activity activity) {
        // A stop with no counted start is ignored. This keeps the count from going negative when
        // the callbacks were registered after an activity had already started, and in that case
        // modules do not get onActivityStopped either.
        if(foregroundCount > 0) {
            for(TrackingModule module : modules.values()) {
                module.onActivityStopped(activity);
            }
            foregroundCount--;

            // Only the last stopped activity sends every module to the background.
            if(foregroundCount == 0) {
                for(TrackingModule module : modules.values()) {
                    module.onAppBackground();
                }
            }
        }
    }

    private void dispatchActivityDestroyed(Activity activity) {
        for(TrackingModule module : modules.values()) {
            module.onActivityDestroyed(activity);
        }
    }

    /**
     * Unlike lifecycle events, player and playback events skip modules whose isActive returns
     * false.
     */
    public void dispatchPlayerEvent(PageParams event) {
        for(TrackingModule module : modules.values()) {
            if(module.isActive()) {
                module.onPlayerEvent(event);
            }
        }
    }

    public void dispatchPlaybackEvent(EventParams event) {
        for(TrackingModule module : modules.values()) {
            if(module.isActive()) {
                module.onPlaybackEvent(event);
            }
        }
    }

    /**
     * Builds a new TrackingManager on each call. It adds one tracker from each active BaseTracker
     * module and skips any module that returns null. The manager is handed back through the
     * TrackingMarker interface.
     */
    public TrackingMarker createEventBuilder() {
        TrackingManager builder = new TrackingManager(appContext);
        for(TrackingModule module : modules.values()) {
            if(module.isActive() && (module instanceof BaseTracker)) {
                VideoTracker tracker = ((BaseTracker)module).createTracker();
                if(tracker != null)
                    builder.addTracker(tracker);
            }
        }
        return builder;
    }

    /**
     * Each call creates an independent session around the given controls; nothing about it is kept
     * here.
     */
    public MediaPlayerTracker createPlayerSession(MediaParams controls) {
        return new MediaPlayerTracker(controls);
    }

    public interface InitCallback {
        void onInitialized(GarlaVoTracker tracker);
    }
}
