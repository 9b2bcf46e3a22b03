/*
 * Application subclass that sets up the app's shared services at startup. onCreate makes service
 * response messages come from localized strings and then initializes page tracking. Component
 * registration runs the base registration first and then setUp, which registers seven managers
 * under fixed keys and then initializes ManagerRegistry with the application context. When the
 * configuration reports an update, a listener is installed on the app rater that turns prompt
 * choices into tracking events. The deprecated onInitialized hook is called after every
 * configuration callback.
 */
package com.garlavo.app.core.application;

import android.text.TextUtils;

import com.garlavo.android.nltracking_plugin.api.PageTracker;
import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.LaunchManager;
import com.garlavo.app.core.application.manager.LocaleManager;
import com.garlavo.app.core.application.manager.ManagerRegistry;
import com.garlavo.app.core.application.manager.MenuManager;
import com.garlavo.app.core.application.manager.PcmManager;
import com.garlavo.app.core.application.manager.PlayerConfigManager;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.rating.AppRater;
import com.garlavo.services.ServiceResponse;

/**
 * 通用Application
 */
public class CoreApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // use localized strings for service messages
        ServiceResponse.setMsgGenerator(new ServiceResponse.MessageGenerator() {
            @Override
            public String generate(String key) {
                return LocalizationLookup.getString(key);
            }
        });

        PageTracker.initialize();
    }

    /**
     * Register components.
     */
    @Override
    protected void registerComponents() {
        super.registerComponents();
        // setUp runs after the base registration, so a subclass override that calls super.setUp()
        // keeps the seven basic managers and can add its own.
        setUp();
    }

    /**
     * Override this method to register your application components.
     */
    protected void setUp() {
        // register basic components

        registerComponent("lib.manager.device", new DeviceManager());
        registerComponent("lib.manager.launch", new LaunchManager());
        // ApiManager.getInstance looks the manager up by this exact key, so the two strings must
        // stay the same.
        registerComponent("lib.manager.api", new ApiManager());
        registerComponent("lib.manager.pcm", new PcmManager());
        registerComponent("lib.manager.media", new PlayerConfigManager());
        registerComponent("lib.manager.locale", new LocaleManager());
        registerComponent("lib.manager.menu", new MenuManager());

        // Runs only after every manager above has been registered.
        ManagerRegistry.init(getApplicationContext());
    }

    @Override
    protected void onConfigurationUpdated(ConfigManager configManager, AppConfig appConfig, boolean updated) {
        super.onConfigurationUpdated(configManager, appConfig, updated);
        // Only an updated configuration sets a rating listener, replacing the previous one.
        if (updated) {
            AppRater.getInstance().setListener(new AppRater.Listener() {
                @Override
                public void onStatus(int status) {
                    String name = toRatingName(status);
                    // Statuses other than 1, 2 and 3 map to null, so no event is dispatched; for
                    // example, status 4 is ignored.
                    if (!TextUtils.isEmpty(name)) {
                        EventParams event = new EventParams("RATING_PROMPT_SELECTION", name);
                        GarlaVoTracker.getInstance().dispatchPlaybackEvent(event);
                    }
                }

                private String toRatingName(int status) {
                    String name = null;
                    switch (status) {
                        case 1:
                            name = "CANCEL";
                            break;
                        case 2:
                            name = "REMINDER";
                            break;
                        case 3:
                            name = "RATENOW";
                            break;
                    }
                    return name;
                }
            });
        }
        // Runs on every configuration callback, updated or not, after the base handling and after
        // any rating listener has been set.
        onInitialized(configManager, updated);
    }

    @Deprecated
    protected void onInitialized(ConfigManager configManager, boolean updated) {

    }
}
