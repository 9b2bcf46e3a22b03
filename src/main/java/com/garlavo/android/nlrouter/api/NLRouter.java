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

/**
 * Static router. Routes are tried in registration order, and the first match wins.
 */
public class NLRouter
{
    private static String scheme;
    private static ArrayList<RouteEntry> activityRoutes;
    private static ArrayList<RouteEntry> visibleFragmentRoutes;
    private static ArrayList<RouteEntry> hiddenFragmentRoutes;
    private static volatile ArrayList<Runnable> pendingNavigations;
    private static boolean ready;
    private static final Object lock;
    private static ArrayMap<Class<? extends Activity>, ActivityState> activityStates;
    
    public static void setScheme(final String scheme) {
        NLRouter.scheme = scheme;
    }
    
    /**
     * Routes reload whenever any of the three lists is empty. A load failure is only printed, and
     * routing goes on with whatever the lists hold.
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
    
    static void registerActivity(final String s, final Class<? extends Activity> clazz, final ArrayMap<String, String> arrayMap) {
        final RouteEntry e = new RouteEntry(s, clazz, null, arrayMap);
        if (!NLRouter.activityRoutes.contains(e)) {
            NLRouter.activityRoutes.add(e);
        }
    }
    
    static void registerChildActivity(final String s, final Class<? extends Activity> clazz, final ArrayMap<String, String> arrayMap, final String s2) {
        final RouteEntry e = new RouteEntry(s, clazz, null, arrayMap, null, s2);
        if (!NLRouter.activityRoutes.contains(e)) {
            NLRouter.activityRoutes.add(e);
        }
    }
    
    /**
     * true puts the route in the visible list and false in the hidden one. The same host may map
     * to different fragments in each list.
     */
    static void registerFragment(final String s, final Class<? extends Fragment> clazz, final ArrayMap<String, String> arrayMap, final boolean b) {
        final RouteEntry e = new RouteEntry(s, null, clazz, arrayMap);
        if (b) {
            if (!NLRouter.visibleFragmentRoutes.contains(e)) {
                NLRouter.visibleFragmentRoutes.add(e);
            }
        }
        else if (!NLRouter.hiddenFragmentRoutes.contains(e)) {
            NLRouter.hiddenFragmentRoutes.add(e);
        }
    }
    
    /**
     * Returns true only when an activity was started. A fragment-only match, or no match and no
     * default route, gives false.
     */
    public static boolean open(final Context context, Uri rewrite, final boolean b) {
        final boolean b2 = false;
        ensureRoutesLoaded();
        final UriRewriter uriRewriter = getUriRewriter(context);
        if (uriRewriter != null) {
            rewrite = uriRewriter.rewrite(context, rewrite);
            if (rewrite == null) {
                return b2;
            }
        }
        // Without a rewriter, a null uri throws here.
        final String string = rewrite.toString();
        RouteEntry defaultRoute = null;
        final Iterator<RouteEntry> iterator = NLRouter.activityRoutes.iterator();
        boolean b3;
        while (true) {
            if (!iterator.hasNext()) {
                // No route matched: fall back to the first default-host route.
                b3 = defaultRoute != null && launchRoute(context, defaultRoute, rewrite, string, b);
                break;
            }
            final RouteEntry obj = iterator.next();
            if (obj.matches(string)) {
                b3 = launchRoute(context, obj, rewrite, string, b);
                break;
            }
            // Only the first default-host entry is kept as the fallback.
            if (defaultRoute != null || !obj.isDefaultHost()) {
                continue;
            }
            defaultRoute = obj;
        }
        return b3;
    }
    
    /**
     * While ready is true, which is the state set at class init, the switch is always posted to
     * the main looper. Even a call from the main thread therefore runs after the current message.
     * Otherwise it is queued as a pending navigation.
     */
    public static void openFragment(final FragmentManager fragmentManager, final Uri uri, final NavigationCallback navigationCallback, final boolean b) {
        synchronized (NLRouter.lock) {
            if (NLRouter.ready) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(fragmentManager, uri, navigationCallback, b);
                    }
                });
            }
            else {
                NLRouter.pendingNavigations.add(new DeferredFragmentNavigation(fragmentManager, uri, navigationCallback, b));
            }
        }
    }
    
    /**
     * Opens the parent route once after an activity launched with pending set. With the table
     * below, a pending "video" screen opens "<scheme>://main". No route has that host, so it falls
     * back to MainActivity.
     */
    public static void navigateToPendingRoute(final Activity obj) {
        final ActivityState activityState = NLRouter.activityStates.get(obj.getClass());
        if (activityState != null && activityState.pending && !TextUtils.isEmpty((CharSequence)activityState.route)) {
            activityState.pending = false;
            open(obj, buildUri(activityState.route, null, null), false);
        }
    }
    
    /**
     * setScheme must be called first, because a null scheme makes the StringBuilder constructor
     * throw. Keys and values are appended without encoding. For example, ("video", "123", {id=5})
     * gives "<scheme>://video/123?id=5".
     */
    public static Uri buildUri(final String s, final String s2, final ArrayMap<String, String> arrayMap) {
        final StringBuilder append = new StringBuilder(NLRouter.scheme).append("://").append(s);
        if (!TextUtils.isEmpty((CharSequence)s2)) {
            append.append("/").append(s2);
        }
        if (arrayMap != null && arrayMap.size() > 0) {
            append.append("?");
            for (final Map.Entry<String, String> entry : arrayMap.entrySet()) {
                if (entry != null) {
                    append.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        }
        String s3 = append.toString();
        // Strips the single trailing separator left by the loop.
        if (s3.endsWith("?") || s3.endsWith("&")) {
            s3 = s3.substring(0, s3.length() - 1);
        }
        return Uri.parse(s3);
    }
    
    /**
     * Only routes with an activity class launch. Fragment routes return false here.
     */
    private static boolean launchRoute(final Context context, final RouteEntry routeEntry, final Uri data, final String s, final boolean pending) {
        boolean b = false;
        if (routeEntry.getActivityClass() != null) {
            final Intent intent = new Intent();
            intent.setClass(context, (Class)routeEntry.getActivityClass());
            intent.setData(data);
            intent.putExtras(routeEntry.buildBundle(s));
            if (!(context instanceof Activity)) {
                // This is FLAG_ACTIVITY_NEW_TASK. It is required when starting an activity from a
                // non-Activity context.
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
            // State is kept per activity class. "video" and "event" share ProgramDetailActivity,
            // so they share one state that keeps the first parent route. Later launches update
            // only pending.
            final ActivityState activityState = NLRouter.activityStates.get((Object)routeEntry.getActivityClass());
            if (activityState == null) {
                NLRouter.activityStates.put(routeEntry.getActivityClass(), (ActivityState)new ActivityState(pending, routeEntry.getParentRoute()));
            }
            else {
                activityState.pending = pending;
            }
            b = true;
        }
        return b;
    }
    
    /**
     * Uses the visible or hidden list and handles the first matching route only. An existing
     * fragment of exactly the route's class is reused; subclasses are not. The callback gets
     * (null, null, null) when nothing matches, the route has no fragment class, or navigating to a
     * new fragment throws.
     */
    private static void showFragment(final FragmentManager fragmentManager, final Uri uri, final NavigationCallback navigationCallback, final boolean b) {
        if (fragmentManager == null) {
            return;
        }
        ensureRoutesLoaded();
        final List<Fragment> fragments = (List<Fragment>)fragmentManager.getFragments();
        final String string = uri.toString();
        final Iterator<RouteEntry> iterator = (b ? NLRouter.visibleFragmentRoutes : NLRouter.hiddenFragmentRoutes).iterator();
        while (iterator.hasNext()) {
            final RouteEntry routeEntry = iterator.next();
            if (!routeEntry.matches(string)) {
                continue;
            }
            // Only the first matching route is handled.
            final Class<? extends Fragment> fragmentClass = routeEntry.getFragmentClass();
            if (fragmentClass != null) {
                boolean b3 = false;
                Fragment fragment = null;
                if (fragments != null && !fragments.isEmpty()) {
                    for (final Fragment candidate : fragments) {
                        if (candidate != null && fragmentClass.equals(candidate.getClass())) {
                            fragment = candidate;
                            b3 = true;
                            break;
                        }
                    }
                }
                Bundle bundle = routeEntry.buildBundle(string);
                if (!TextUtils.isEmpty((CharSequence)routeEntry.getMenuTitle())) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // The menu title goes into the bundle only when set. The bundle is created if
                    // buildBundle returned null.
                    bundle.putString("com.garlavo.android.nlrouter.api.NLRouter.s_NLROUTER_KEY_MENU_TITLE_KEY", routeEntry.getMenuTitle());
                }
                if (b3) {
                    navigationCallback.navigate((Class<? extends Fragment>)fragment.getClass(), bundle, fragment);
                    return;
                }
                try {
                    navigationCallback.navigate((Class<? extends Fragment>)fragmentClass, bundle, null);
                    return;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
        }
        navigationCallback.navigate(null, null, null);
    }
    
    /**
     * A rewriter is used only when the Application object itself implements UriRewriter.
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
        NLRouter.activityRoutes = new ArrayList<RouteEntry>();
        NLRouter.visibleFragmentRoutes = new ArrayList<RouteEntry>();
        NLRouter.hiddenFragmentRoutes = new ArrayList<RouteEntry>();
        NLRouter.pendingNavigations = new ArrayList<Runnable>();
        // Starts ready, so fragment navigations are posted rather than queued.
        NLRouter.ready = true;
        lock = new Object();
        NLRouter.activityStates = (ArrayMap<Class<? extends Activity>, ActivityState>)new ArrayMap();
    }
    
    public interface NavigationCallback
    {
        boolean navigate(final Class<? extends Fragment> p0, final Bundle p1, final Fragment p2);
    }
    
    /**
     * pending means the parent route should still be opened. route holds the route entry's parent
     * route.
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
     * Holds the arguments of an openFragment call made while not ready, so the switch can run
     * later.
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
