/*
 * Lists the page classes that page tracking reports, each with its page name and sticky flag; the
 * category and detail strings here are all empty.
 */
package com.garlavo.android.nltracking_plugin.api;

public final class PageRegistry
{
    public static void registerAll()
    {
        PageTracker.registerPage(com.garlavo.speedway.ui.activity.impl.AppInfoActivity.class, "appinfo", "", "", false);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.AppForgetPasswordFragment.class, "forgetpassword", "", "", false);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.AppSignFragment.class, "sign", "", "", false);
        // ComProgramFragment and EventFragment share the name "home" with HomeFragment but are
        // registered sticky, so PageTracker.isSticky returns true for these two and false for
        // HomeFragment.
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.ComProgramFragment.class, "home", "", "", true);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.EventFragment.class, "home", "", "", true);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.HomeFragment.class, "home", "", "", false);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.OrderHistoryFragment.class, "order-history", "", "", false);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.ProgramDetailFragment.class, "video", "", "", false);
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.SettingFragment.class, "settings", "", "", false);
        // A repeated class would be ignored, since PageTracker keeps the first registration for a
        // class.
        PageTracker.registerPage(com.garlavo.speedway.ui.fragment.impl.WebViewFragment.class, "WebView", "", "", false);
    }
}
