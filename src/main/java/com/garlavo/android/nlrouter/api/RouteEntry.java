package com.garlavo.android.nlrouter.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Set;

/**
 * A route keyed by URI host. Either activityClass or fragmentClass is set. The params are query
 * values a URI must carry to match.
 */
public class RouteEntry
{
    private String host;
    private Class<? extends Activity> activityClass;
    private Class<? extends Fragment> fragmentClass;
    private ArrayMap<String, String> params;
    private String menuTitle;
    private String parentRoute;
    
    public RouteEntry(final String s, final Class<? extends Activity> activityClass, final Class<? extends Fragment> fragmentClass, final ArrayMap<String, String> params) {
        this(s, activityClass, fragmentClass, params, null);
    }
    
    public RouteEntry(final String s, final Class<? extends Activity> activityClass, final Class<? extends Fragment> fragmentClass, final ArrayMap<String, String> params, final String s2) {
        this(s, activityClass, fragmentClass, params, s2, null);
    }
    
    public RouteEntry(final String host, final Class<? extends Activity> activityClass, final Class<? extends Fragment> fragmentClass, final ArrayMap<String, String> params, final String menuTitle, final String parentRoute) {
        // params is never null. A null argument leaves an empty map, which means the host alone
        // decides a match.
        this.params = new ArrayMap<String, String>();
        this.host = host;
        this.activityClass = activityClass;
        this.fragmentClass = fragmentClass;
        if (params != null) {
            this.params = params;
        }
        this.menuTitle = menuTitle;
        this.parentRoute = parentRoute;
    }
    
    public final boolean isDefaultHost() {
        // This reserved host marks the route that open() falls back to when no host matches.
        return TextUtils.equals((CharSequence)this.host, (CharSequence)"router_default_host");
    }
    
    public boolean matches(final String s) {
        boolean b = false;
        if (!TextUtils.isEmpty((CharSequence)s)) {
            final Uri parse = Uri.parse(s);
            final String host = parse.getHost();
            b = false;
            if (!TextUtils.isEmpty((CharSequence)host)) {
                b = false;
                if (TextUtils.equals((CharSequence)this.host, (CharSequence)host)) {
                    if (this.params.isEmpty()) {
                        b = true;
                    }
                    else {
                        final Set<String> queryParameterNames = parse.getQueryParameterNames();
                        if (!queryParameterNames.isEmpty()) {
                            b = true;
                            // Every configured parameter must be present with the same value.
                            for (final Object next : this.params.keySet()) {
                                b = (b && queryParameterNames.contains(next) && TextUtils.equals((CharSequence)this.params.get(next), (CharSequence)parse.getQueryParameter((String)(Object)next)));
                            }
                        }
                    }
                }
            }
        }
        return b;
    }
    
    public Bundle buildBundle(final String s) {
        Bundle bundle;
        if (TextUtils.isEmpty((CharSequence)s)) {
            bundle = null;
        }
        else {
            bundle = new Bundle();
            final Uri parse = Uri.parse(s);
            bundle.putParcelable("router_full_uri", parse);
            bundle.putString("router_host", parse.getHost());
            final String path = parse.getPath();
            if (!TextUtils.isEmpty((CharSequence)path)) {
                String substring = path;
                if (path.startsWith("/")) {
                    substring = substring.substring(1);
                }
                bundle.putString("router_path", substring);
            }
            final Set<String> queryParameterNames = parse.getQueryParameterNames();
            if (!queryParameterNames.isEmpty()) {
                // Query keys are put last, so a query parameter named "router_host" or
                // "router_path" overwrites that entry.
                for (final String next : queryParameterNames) {
                    bundle.putString(next, parse.getQueryParameter(next));
                }
            }
        }
        return bundle;
    }
    
    public Class<? extends Activity> getActivityClass() {
        return this.activityClass;
    }
    
    public Class<? extends Fragment> getFragmentClass() {
        return this.fragmentClass;
    }
    
    public String getParentRoute() {
        return this.parentRoute;
    }
    
    public String getMenuTitle() {
        return this.menuTitle;
    }
}
