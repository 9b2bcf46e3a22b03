/*
 * Boots the app in a fixed order: it registers the standard components, runs their init pass, sets
 * up HttpClient, runs the post-init pass, and then subscribes to ConfigManager updates. Crash
 * reporting starts only after that setup. Configuration changes from the system are relayed to
 * every registered component.
 */
package com.garlavo.engine.application;

import android.app.Application;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;
import com.garlavo.cipher.ConfigProvider;

import com.garlavo.common.net.HttpClient;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.DateManager;
import com.garlavo.engine.application.manager.LoggingManager;
import com.garlavo.engine.application.manager.SerializableCache;
import com.garlavo.engine.rating.AppRater;

import io.fabric.sdk.android.Fabric;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before Fabric.with, so a crash thrown during setUp happens before Crashlytics is
        // started.
        setUp();
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppComponent.ComponentRegistry.notifyConfigChanged(this, newConfig);
    }

    private void setUp() {
        registerComponents();
        AppComponent.ComponentRegistry.initAll(this);
        // Sits between the two passes: onInit hooks run before the network client exists, and
        // onPostInit hooks run after it.
        initNetwork();
        AppComponent.ComponentRegistry.postInitAll(this);

        ConfigManager.getInstance().addListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged(ConfigManager manager, AppConfig config, boolean configChanged) {
                onConfigurationUpdated(manager, config, configChanged);
            }
        });
    }

    protected void initNetwork() {
        HttpClient.init(this, ConfigProvider.getConfig(this), false);
    }

    /**
     * Re-initialises the rater only when the listener reports a real change; calls with
     * configChanged false do nothing.
     */
    protected void onConfigurationUpdated(ConfigManager manager, AppConfig config, boolean configChanged) {
        if (configChanged) {
            AppRater.init(this);
        }
    }

    /**
     * Subclasses can override this to add components, calling super to keep these five; all of
     * them must be registered here because initAll runs right after.
     */
    protected void registerComponents() {
        registerComponent("lib.manager.application", new ApplicationManager());
        registerComponent("lib.manager.configuration", new ConfigManager());
        registerComponent("lib.manager.content", new SerializableCache());
        registerComponent("lib.manager.date", new DateManager());
        registerComponent("lib.manager.log", new LoggingManager());
    }

    protected final void registerComponent(String key, AppComponent component) {
        AppComponent.ComponentRegistry.register(key, component);
    }
}
