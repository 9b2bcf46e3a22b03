/*
 * Sets up the process when the app starts. Multidex is installed as soon as the base context
 * attaches. onCreate then initialises the image cache, the default font attribute, low-bandwidth
 * monitoring, leak detection, the app-wide initializer and the router scheme, in that order. Two
 * extra components are registered by string key after the parent class registers its own.
 */
package com.garlavo.speedway.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.garlavo.android.nlrouter.api.NLRouter;
import com.garlavo.android.nlwidgetkit.imageview.FrescoInitializer;
import com.garlavo.android.nlwidgetkit.drawable.LowBandwidthMonitor;
import com.garlavo.app.core.application.CoreApplication;
import com.garlavo.cipher.ConfigValues;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.speedway.R;
import com.garlavo.speedway.manager.LocalTimeManager;
import com.garlavo.speedway.manager.TrackingApplication;
import com.garlavo.speedway.util.ApplicationInitializer;
import com.squareup.leakcanary.LeakCanary;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SWApplication extends CoreApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded by everything that runs later.
        MultiDex.install(this);
    }

    @Override public void onCreate() {
        super.onCreate();

        // The image cache is set up first so that later initialisation steps can already load
        // images.
        initImageCache();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Low-bandwidth monitoring is switched off for the whole app.
        LowBandwidthMonitor.getInstance().setEnabled(false);

        // LeakCanary analyses heap dumps in its own process; installing it there as well would
        // start another leak watcher inside the analyzer.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }

        ApplicationInitializer.init(this);

        // The deep-link scheme comes from the app_scheme string resource.
        NLRouter.setScheme(getResources().getString(R.string.app_scheme));
    }

    @Override
    protected void registerComponents() {
        super.registerComponents();
        // These are registered after super.registerComponents, so the parent's components are
        // already in place.
        registerComponent("lib.manager.local.time", new LocalTimeManager());
        registerComponent("lib.manager.tracking", new TrackingApplication());
    }

    private void initImageCache() {
        FrescoInitializer
                .initialize(this
                        , ConfigValues.getFlag("logFresco"));
        // The timeout comes from the "imageCacheTime" entry of the "nl.app.settings" group, passed
        // to ConfigValues.parseInt together with 600. Logging for the image library follows the
        // "logFresco" flag.
        FrescoInitializer
                .setCacheTimeout(ConfigValues.parseInt(ConfigManager.LocalizationTable.getValue("nl.app.settings", "imageCacheTime"), 600));
    }
}
