/*
 * Routes URI addresses to activities and fragments through three static route lists that a
 * registrar, loaded by class name, fills on first use. open matches a URI's host and query against
 * the activity routes and starts the matching activity. It records per-class state so that
 * navigateToPendingRoute can later open that activity's parent route. openFragment posts a lookup
 * in the visible or hidden fragment list to the main thread and reports the result through a
 * callback. All state is static and shared by every caller, and buildUri needs setScheme to have
 * been called first.
 */
package com.garlavo.android.nlrouter.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NLRouter
{
    /**
     * Prefix for every URI built by buildUri; it stays null until setScheme is called.
     */
    private static String scheme;
    /**
     * Activity routes in registration order; open takes the first matching entry, so earlier
     * registrations win.
     */
    private static ArrayList<RouteEntry> activityRoutes;
    /**
     * Searched when openFragment is called with visible true, while hiddenFragmentRoutes serves
     * the false case, so one host can lead to a different fragment in each list.
     */
    private static ArrayList<RouteEntry> visibleFragmentRoutes;
    private static ArrayList<RouteEntry> hiddenFragmentRoutes;
    /**
     * Fragment navigations that openFragment queues while ready is false.
     */
    private static volatile ArrayList<Runnable> pendingNavigations;
    /**
     * Chooses in openFragment between posting to the main thread and queueing; the static
     * initializer sets it to true.
     */
    private static boolean ready;
    /**
     * Guards the read of ready and the queue insert in openFragment.
     */
    private static final Object lock;
    /**
     * Per activity class, the pending flag from the last launch and the parent route given at the
     * first launch.
     */
    private static ArrayMap<Class<? extends Activity>, ActivityState> activityStates;
    
    public static void setScheme(final String scheme) {
        NLRouter.scheme = scheme;
    }
    
    /**
     * Runs the registrar while any of the three lists is empty, so the first routing call fills
     * them. A failed load is only printed, which leaves the lists empty and every lookup
     * unmatched.
     */
    private static void ensureRoutesLoaded() {
        if (NLRouter.activityRoutes.isEmpty() || NLRouter.visibleFragmentRoutes.isEmpty() || NLRouter.hiddenFragmentRoutes.isEmpty()) {
            try {
                // The generated route table is loaded by its class name.
                ((RouteRegistrar)Class.forName("com.garlavo.android.nlrouter.api.e").newInstance()).register();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Adds an activity route with no parent route, skipping it if the list already contains the
     * entry.
     */
    static void registerActivity(final String host, final Class<? extends Activity> clazz, final ArrayMap<String, String> params) {
        final RouteEntry entry = new RouteEntry(host, clazz, null, params);
        if (!NLRouter.activityRoutes.contains(entry)) {
            NLRouter.activityRoutes.add(entry);
        }
    }
    
    /**
     * Like registerActivity but also records parentRoute, which launchRoute copies into
     * ActivityState for navigateToPendingRoute.
     */
    static void registerChildActivity(final String host, final Class<? extends Activity> clazz, final ArrayMap<String, String> params, final String parentRoute) {
        final RouteEntry entry = new RouteEntry(host, clazz, null, params, null, parentRoute);
        if (!NLRouter.activityRoutes.contains(entry)) {
            NLRouter.activityRoutes.add(entry);
        }
    }
    
    /**
     * The flag picks the list: true for visibleFragmentRoutes, false for hiddenFragmentRoutes.
     */
    static void registerFragment(final String host, final Class<? extends Fragment> clazz, final ArrayMap<String, String> params, final boolean visible) {
        final RouteEntry entry = new RouteEntry(host, null, clazz, params);
        if (visible) {
            if (!NLRouter.visibleFragmentRoutes.contains(entry)) {
                NLRouter.visibleFragmentRoutes.add(entry);
            }
        }
        else if (!NLRouter.hiddenFragmentRoutes.contains(entry)) {
            NLRouter.hiddenFragmentRoutes.add(entry);
        }
    }
    
    public static boolean open(final Context context, Uri uri, final boolean pending) {
        ensureRoutesLoaded();
        final UriRewriter uriRewriter = getUriRewriter(context);
        if (uriRewriter != null) {
            uri = uriRewriter.rewrite(context, uri);
            if (uri == null) {
                return false;
            }
        }
        final String address = uri.toString();
        RouteEntry defaultRoute = null;
        final Iterator<RouteEntry> iterator = NLRouter.activityRoutes.iterator();
        boolean launched;
        while (true) {
            if (!iterator.hasNext()) {
                // No route matched: fall back to the first default-host route.
                launched = defaultRoute != null && launchRoute(context, defaultRoute, uri, address, pending);
                break;
            }
            final RouteEntry entry = iterator.next();
            if (entry.matches(address)) {
                launched = launchRoute(context, entry, uri, address, pending);
                break;
            }
            // Keeps only the first default-host entry passed before a match; later ones are
            // ignored.
            if (defaultRoute != null || !entry.isDefaultHost()) {
                continue;
            }
            defaultRoute = entry;
        }
        return launched;
    }
    
    /**
     * Under the lock it either posts the lookup to the main looper, so showFragment and the
     * callback run on the main thread whichever thread calls this, or queues it as a
     * DeferredFragmentNavigation.
     */
    public static void openFragment(final FragmentManager fragmentManager, final Uri uri, final NavigationCallback navigationCallback, final boolean visible) {
        synchronized (NLRouter.lock) {
            if (NLRouter.ready) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(fragmentManager, uri, navigationCallback, visible);
                    }
                });
            }
            else {
                NLRouter.pendingNavigations.add(new DeferredFragmentNavigation(fragmentManager, uri, navigationCallback, visible));
            }
        }
    }
    
    public static void navigateToPendingRoute(final Activity activity) {
        final ActivityState activityState = NLRouter.activityStates.get(activity.getClass());
        if (activityState != null && activityState.pending && !TextUtils.isEmpty(activityState.route)) {
            activityState.pending = false;
            open(activity, buildUri(activityState.route, null, null), false);
        }
    }
    
    public static Uri buildUri(final String host, final String path, final ArrayMap<String, String> params) {
        final StringBuilder builder = new StringBuilder(NLRouter.scheme).append("://").append(host);
        if (!TextUtils.isEmpty(path)) {
            builder.append("/").append(path);
        }
        if (params != null && params.size() > 0) {
            builder.append("?");
            for (final Map.Entry<String, String> entry : params.entrySet()) {
                if (entry != null) {
                    builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        }
        String address = builder.toString();
        // Drops the & after the last pair, or a ? with no pairs after it.
        if (address.endsWith("?") || address.endsWith("&")) {
            address = address.substring(0, address.length() - 1);
        }
        return Uri.parse(address);
    }
    
    /**
     * Starts the route's activity with the URI as intent data and the parsed bundle as extras;
     * fragment-only entries start nothing and return false.
     */
    private static boolean launchRoute(final Context context, final RouteEntry routeEntry, final Uri data, final String address, final boolean pending) {
        boolean launched = false;
        if (routeEntry.getActivityClass() != null) {
            final Intent intent = new Intent();
            intent.setClass(context, routeEntry.getActivityClass());
            intent.setData(data);
            intent.putExtras(routeEntry.buildBundle(address));
            if (!(context instanceof Activity)) {
                // Required when starting an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // State is keyed by class, so routes sharing an activity share one entry; an existing
            // entry keeps its first parent route and only takes the new pending flag.
            final ActivityState activityState = NLRouter.activityStates.get(routeEntry.getActivityClass());
            if (activityState == null) {
                NLRouter.activityStates.put(routeEntry.getActivityClass(), new ActivityState(pending, routeEntry.getParentRoute()));
            }
            else {
                activityState.pending = pending;
            }
            launched = true;
        }
        return launched;
    }
    
    /**
     * Handles the first route in the chosen list whose host and parameters match. A null manager
     * returns without calling the callback.
     */
    private static void showFragment(final FragmentManager fragmentManager, final Uri uri, final NavigationCallback navigationCallback, final boolean visible) {
        if (fragmentManager == null) {
            return;
        }
        ensureRoutesLoaded();
        final List<Fragment> fragments = fragmentManager.getFragments();
        final String address = uri.toString();
        final Iterator<RouteEntry> iterator = (visible ? NLRouter.visibleFragmentRoutes : NLRouter.hiddenFragmentRoutes).iterator();
        while (iterator.hasNext()) {
            final RouteEntry routeEntry = iterator.next();
            if (!routeEntry.matches(address)) {
                continue;
            }
            // Only the first matching route is handled.
            final Class<? extends Fragment> fragmentClass = routeEntry.getFragmentClass();
            if (fragmentClass != null) {
                boolean found = false;
                Fragment fragment = null;
                // Reuses a fragment already held by the manager whose class is exactly the route's
                // class; subclasses are not matched.
                if (fragments != null && !fragments.isEmpty()) {
                    for (final Fragment candidate : fragments) {
                        if (candidate != null && fragmentClass.equals(candidate.getClass())) {
                            fragment = candidate;
                            found = true;
                            break;
                        }
                    }
                }
                Bundle bundle = routeEntry.buildBundle(address);
                // The menu title goes under a fixed key, and a bundle is created for it when the
                // address was empty.
                if (!TextUtils.isEmpty(routeEntry.getMenuTitle())) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("com.garlavo.android.nlrouter.api.NLRouter.s_NLROUTER_KEY_MENU_TITLE_KEY", routeEntry.getMenuTitle());
                }
                // An existing fragment is passed along with its class; otherwise only the class is
                // passed and the callback has to create the instance.
                if (found) {
                    navigationCallback.navigate(fragment.getClass(), bundle, fragment);
                    return;
                }
                try {
                    navigationCallback.navigate(fragmentClass, bundle, null);
                    return;
                }
                catch (Exception ex) {
                    // A callback exception here falls through to the no-match call below.
                    ex.printStackTrace();
                }
            }
            break;
        }
        // Reached when no route matched, the match had no fragment class, or the callback threw;
        // all-null arguments mean no navigation.
        navigationCallback.navigate(null, null, null);
    }
    
    /**
     * Rewriting is available only when the Application object itself implements UriRewriter.
     */
    private static UriRewriter getUriRewriter(final Context context) {
        UriRewriter uriRewriter = null;
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof UriRewriter) {
            uriRewriter = (UriRewriter)applicationContext;
        }
        return uriRewriter;
    }
    
    static {
        // The lists start empty so that ensureRoutesLoaded runs the registrar on first use, and
        // ready starts true so openFragment posts instead of queueing.
        NLRouter.activityRoutes = new ArrayList<RouteEntry>();
        NLRouter.visibleFragmentRoutes = new ArrayList<RouteEntry>();
        NLRouter.hiddenFragmentRoutes = new ArrayList<RouteEntry>();
        NLRouter.pendingNavigations = new ArrayList<Runnable>();
        NLRouter.ready = true;
        lock = new Object();
        NLRouter.activityStates = new ArrayMap<Class<? extends Activity>, ActivityState>();
    }
    
    public interface NavigationCallback
    {
        /**
         * Receives the fragment class, the bundle built from the URI, and an existing instance or
         * null; all three are null when nothing matched. showFragment ignores the return value.
         */
        boolean navigate(final Class<? extends Fragment> fragmentClass, final Bundle bundle, final Fragment fragment);
    }
    
    /**
     * Launch state per activity class; pending marks that navigateToPendingRoute should open the
     * parent route.
     */
    private static class ActivityState
    {
        boolean pending;
        String route;
        
        ActivityState(final boolean pending, final String route) {
            this.pending = false;
            this.route = null;
            this.pending = pending;
            this.route = route;
        }
    }
    
    /**
     * Holds the arguments of an openFragment call so showFragment can be run later, on whichever
     * thread calls run.
     */
    private static class DeferredFragmentNavigation implements Runnable
    {
        private FragmentManager fragmentManager;
        private Uri uri;
        private NavigationCallback callback;
        private boolean visible;
        
        DeferredFragmentNavigation(final FragmentManager fragmentManager, final Uri uri, final NavigationCallback callback, final boolean visible) {
            this.fragmentManager = fragmentManager;
            this.uri = uri;
            this.callback = callback;
            this.visible = visible;
        }
        
        @Override
        public void run() {
            showFragment(this.fragmentManager, this.uri, this.callback, this.visible);
        }
    }
}
