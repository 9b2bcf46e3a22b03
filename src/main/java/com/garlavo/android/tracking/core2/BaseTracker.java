/*
 * Base class for tracking modules that turns event maps into DispatchRequest objects and queues
 * them on a ScriptDispatcher handed in through onPlayerEvent(ScriptDispatcher). Playback and page
 * params are routed to onTrack, and the lifecycle callbacks do nothing. Until a dispatcher is set,
 * isActive is false, every dispatch is dropped and getDispatcherInfo returns an empty map.
 */
package com.garlavo.android.tracking.core2;

import android.app.Activity;
import android.content.Context;

import com.garlavo.android.tracking.core.TrackingModule;
import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.android.tracking.params.event.PageParams;

import java.util.Collections;
import java.util.Map;

/**
 * Provides some generic solutions.
 */
public abstract class BaseTracker implements TrackingModule, ScriptDispatcher.ResultListener {

    protected final Context context;

    /**
     * Set only by onPlayerEvent(ScriptDispatcher); while it is null the tracker counts as
     * inactive.
     */
    private ScriptDispatcher dispatcher;

    public BaseTracker(Context context) {
        super();
        this.context = context;
    }

    /**
     * Stores the dispatcher that requests are queued on; passing null deactivates the tracker
     * again.
     */
    public void onPlayerEvent(ScriptDispatcher tracker) {
        dispatcher = tracker;
    }

    @Override
    public void onAppForeground() {

    }

    @Override
    public void onAppBackground() {

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onPlaybackEvent(EventParams event) {
        // Playback events and page params both end in onTrack, so a subclass handles them in one
        // place.
        onTrack(event);
    }

    @Override
    public void onPlayerEvent(PageParams page) {
        onTrack(page);
    }

    @Override
    public boolean isActive() {
        return dispatcher != null;
    }

    public void dispatchEvent(DispatchRequest request) {
        // Requests made while inactive are discarded, not buffered for later.
        if (isActive()) {
            dispatcher.enqueue(request);
        }
    }

    public DispatchRequest createEvent(Map<String, Object> map) {
        // The tracker passes itself as the ResultListener, so dispatch results come back to this
        // object; createTimedEvent differs only in using createAsync.
        return DispatchRequest.createNormal(getVersion(), map, this);
    }

    public DispatchRequest createTimedEvent(Map<String, Object> map) {
        return DispatchRequest.createAsync(getVersion(), map, this);
    }

    public void trackEvent(Map<String, Object> map) {
        dispatchEvent(createEvent(map));
    }

    public void trackMedia(Map<String, Object> map) {
        dispatchEvent(createTimedEvent(map));
    }

    public Map<String, String> getDispatcherInfo() {
        // The empty map comes from Collections.emptyMap and cannot be modified; when active, the
        // script params are looked up for this tracker's version.
        return !isActive() ? Collections.<String, String>emptyMap() : dispatcher.getScriptParams(getVersion());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Implementation should create each analytics' tracker by itself.
     *
     * @see VideoTracker
     */
    public abstract VideoTracker createTracker();

    public static class AppContextHolder {
        public final Context context;

        public AppContextHolder(Context context) {
            // Keeps the application context, not the one passed in, so holding it does not keep an
            // Activity alive.
            this.context = context.getApplicationContext();
        }
    }
}
