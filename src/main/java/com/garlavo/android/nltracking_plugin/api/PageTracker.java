/*
 * Keeps a static map from page class to PageEntry and turns start, stop and click calls into page
 * events sent through GarlaVoTracker. initialize must run first: it loads DefaultInitializer by
 * name, whose init fills the map through registerPage. Calls for a class that was never registered
 * send nothing.
 */
package com.garlavo.android.nltracking_plugin.api;

import android.support.v4.util.ArrayMap;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.TrackParams;

public class PageTracker
{
    private static ArrayMap<Class<?>, PageEntry> pageEntries = new ArrayMap<>();

    // Loads the initializer class by name and lets it register the pages.
    public static void initialize()
    {
        try
        {
            Class<?> initial = Class.forName("com.garlavo.android.nltracking_plugin.api.DefaultInitializer");
            ((Initializer) initial.newInstance()).init();
        }
        catch (Exception ex)
        {
            // A failure is only printed, leaving the map empty so every later track call is
            // silently dropped.
            ex.printStackTrace();
        }
    }

    static void registerPage(Class<?> pageClass, String pageName, String playerType, String playerId, boolean sticky)
    {
        final PageEntry entry = new PageEntry(pageClass, "PAGE", pageName, playerType, playerId, sticky);
        // First registration wins; a second call for the same class keeps the earlier entry.
        if (!pageEntries.containsKey(pageClass)) pageEntries.put(pageClass, entry);
    }

    public static boolean isSticky(Class<?> pageClass)
    {
        final PageEntry pageEntry = pageEntries.get(pageClass);
        return pageEntry != null && pageEntry.isSticky();
    }


    public static void trackStart(Class<?> pageClass, TrackParams params)
    {
        track("START", pageClass, params);
    }


    public static void trackStop(Class<?> pageClass, TrackParams params)
    {
        track("STOP", pageClass, params);
    }

    public static void trackClick(Class<?> pageClass, TrackParams params)
    {
        track("CLICK", pageClass, params);
    }



    private static void track(String trackAction, Class<?> pageClass, TrackParams params)
    {
        final PageEntry entry = pageEntries.get(pageClass);
        if (entry != null)
        {
            // The action is put in first and the caller's params are added after it; null params
            // send the action alone.
            TrackParams appsflyerParams = new TrackParams();
            appsflyerParams.putString("_trackAction",trackAction);
            if(params != null)
            {
                appsflyerParams.putAll(params);
            }
            GarlaVoTracker.getInstance().dispatchPlaybackEvent(entry.buildEvent(appsflyerParams));
        }
    }
}
