/*
 * Declares the app's routes in the order that NLRouter.open checks them.
 */
package com.garlavo.android.nlrouter.api;

import com.garlavo.speedway.ui.activity.impl.CategoryActivity;
import com.garlavo.speedway.ui.activity.impl.MainActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;
import com.garlavo.speedway.ui.fragment.impl.EventFragment;
import com.garlavo.speedway.ui.fragment.impl.HomeFragment;

public final class RouteTable {
    public static void registerRoutes() {
        NLRouter.registerChildActivity("category", CategoryActivity.class, null, "main");
        // Fallback for unmatched URIs, and the target reached for the parent route main, which has
        // no host of its own.
        NLRouter.registerActivity("router_default_host", MainActivity.class, null);
        NLRouter.registerChildActivity("video", ProgramDetailActivity.class, null, "main");
        NLRouter.registerChildActivity("event", ProgramDetailActivity.class, null, "main");
        // Each of these hosts maps to EventFragment in the hidden list and to HomeFragment in the
        // visible list; openFragment's visible flag picks which.
        NLRouter.registerFragment("events", EventFragment.class, null, false);
        NLRouter.registerFragment("archives", EventFragment.class, null, false);
        NLRouter.registerFragment("events", HomeFragment.class, null, true);
        NLRouter.registerFragment("archives", HomeFragment.class, null, true);
    }
}
