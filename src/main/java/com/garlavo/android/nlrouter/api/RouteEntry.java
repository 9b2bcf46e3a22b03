/*
 * Holds one route: a host, the activity or fragment class it leads to, required query parameters,
 * and an optional menu title and parent route. matches decides whether an address selects the
 * route, and buildBundle turns the same address into the extras or arguments handed to the target.
 */
package com.garlavo.android.nlrouter.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Set;

public class RouteEntry
{
    /**
     * Compared exactly with the URI host; the scheme is never checked.
     */
    private String host;
    private Class<? extends Activity> activityClass;
    private Class<? extends Fragment> fragmentClass;
    /**
     * Query parameters that must be present with equal values; when the map is empty, any query
     * matches.
     */
    private ArrayMap<String, String> params;
    private String menuTitle;
    private String parentRoute;
    
    public RouteEntry(final String host, final Class<? extends Activity> activityClass, final Class<? extends Fragment> fragmentClass, final ArrayMap<String, String> params) {
        this(host, activityClass, fragmentClass, params, null);
    }
    
    public RouteEntry(final String host, final Class<? extends Activity> activityClass, final Class<? extends Fragment> fragmentClass, final ArrayMap<String, String> params, final String menuTitle) {
        this(host, activityClass, fragmentClass, params, menuTitle, null);
    }
    
    public RouteEntry(final String host, final Class<? extends Activity> activityClass, final Class<? extends Fragment> fragmentClass, final ArrayMap<String, String> params, final String menuTitle, final String parentRoute) {
        // Starts with an empty map, so a null params argument means no parameter requirement.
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
    
    /**
     * The default-host entry is the fallback that NLRouter.open launches when no activity route
     * matches.
     */
    public final boolean isDefaultHost() {
        return TextUtils.equals(this.host, "router_default_host");
    }
    
    public boolean matches(final String address) {
        boolean matched = false;
        if (!TextUtils.isEmpty(address)) {
            final Uri uri = Uri.parse(address);
            final String host = uri.getHost();
            matched = false;
            if (!TextUtils.isEmpty(host)) {
                matched = false;
                if (TextUtils.equals(this.host, host)) {
                    if (this.params.isEmpty()) {
                        matched = true;
                    }
                    else {
                        final Set<String> queryParameterNames = uri.getQueryParameterNames();
                        if (!queryParameterNames.isEmpty()) {
                            matched = true;
                            // Every configured parameter must be present with the same value.
                            for (final String name : this.params.keySet()) {
                                matched = (matched && queryParameterNames.contains(name) && TextUtils.equals(this.params.get(name), uri.getQueryParameter(name)));
                            }
                        }
                    }
                }
            }
        }
        return matched;
    }
    
    public Bundle buildBundle(final String address) {
        Bundle bundle;
        if (TextUtils.isEmpty(address)) {
            bundle = null;
        }
        else {
            bundle = new Bundle();
            final Uri uri = Uri.parse(address);
            bundle.putParcelable("router_full_uri", uri);
            bundle.putString("router_host", uri.getHost());
            final String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                String substring = path;
                // Strips the leading slash, so /clip becomes clip.
                if (path.startsWith("/")) {
                    substring = substring.substring(1);
                }
                bundle.putString("router_path", substring);
            }
            final Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (!queryParameterNames.isEmpty()) {
                for (final String next : queryParameterNames) {
                    bundle.putString(next, uri.getQueryParameter(next));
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
