/*
 * Runs LaunchManager.startLaunch against a configuration feed and records what its progress and
 * completion listeners receive. setUp registers every manager the launch uses, runs initAll and
 * then postInitAll, and sets up the HTTP client. Each test stores the feed URL, starts the launch,
 * and polls the main looper for up to 20 seconds until completion. A served feed completes with 0
 * after a single PROGRESS_STARTED report, with menus and the application manager ready. An
 * unreachable feed completes with 1 and no progress.
 */
package com.garlavo.app.core.application.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.cipher.ConfigProvider;
import com.garlavo.common.net.HttpClient;
import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.job.Job;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LaunchManagerTest {

    private BackendServer backend;
    private LaunchManager launch;
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Stays null until onLaunchCompleted runs, which is what ends the wait in launchFrom.
     */
    private Integer result;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        launch = new LaunchManager();
        // All six managers are registered before initAll, and postInitAll runs only after initAll
        // has finished.
        AppComponent.ComponentRegistry.register("lib.manager.application", new ApplicationManager());
        AppComponent.ComponentRegistry.register("lib.manager.configuration", new ConfigManager());
        AppComponent.ComponentRegistry.register("lib.manager.device", new DeviceManager());
        AppComponent.ComponentRegistry.register("lib.manager.launch", launch);
        AppComponent.ComponentRegistry.register("lib.manager.api", new ApiManager());
        AppComponent.ComponentRegistry.register("lib.manager.menu", new MenuManager());
        AppComponent.ComponentRegistry.initAll(RuntimeEnvironment.getApplication());
        AppComponent.ComponentRegistry.postInitAll(RuntimeEnvironment.getApplication());
        HttpClient.init(RuntimeEnvironment.getApplication(), ConfigProvider.getConfig(RuntimeEnvironment.getApplication()), false);
        // Each progress value is recorded, and the listener answers FINISHED for the task handle
        // it was given.
        launch.addOnLaunchProgressChangedListener(new LaunchManager.OnLaunchProgressChangedListener() {
            @Override
            public Job.JobState onLaunchProgress(Job.Handle task, int value) {
                progress.add(value);
                return Job.JobState.FINISHED;
            }
        });
        launch.addOnLaunchCompletedListener(new LaunchManager.OnLaunchCompletedListener() {
            @Override
            public void onLaunchCompleted(int value) {
                result = value;
            }
        });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void launchFrom(String feed) throws InterruptedException {
        // The launch reads its feed URL from this localization key, so it must be set before
        // startLaunch.
        LocalizationTable.put("dynamic_configuration_feed", feed);
        // startLaunch returns PROGRESS_NONE right away; the work itself is observed only through
        // the listeners while the loop idles the main looper.
        assertEquals(LaunchManager.PROGRESS_NONE, launch.startLaunch(1));
        for (long end = System.currentTimeMillis() + 20000; result == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void servedConfigCompletesTheLaunch() throws Exception {
        String host = "http://127.0.0.1:" + backend.getPort();
        launchFrom(host + "/config");
        assertEquals(Integer.valueOf(0), result);
        assertEquals(1, progress.size());
        assertEquals(LaunchManager.PROGRESS_STARTED, (int) progress.get(0));
        // After the launch, nl.service.app.api resolves to the backend host taken from the served
        // configuration.
        assertEquals(host, LocalizationTable.getUrl("nl.service.app.api"));
        assertFalse(MenuManager.getInstance().getVisibleMenus().isEmpty());
        assertTrue(ApplicationManager.getInstance().isInitialized());
    }

    @Test
    public void unreachableConfigFailsTheLaunch() throws Exception {
        // Nothing is listening on port 1 on the local host, so fetching the feed fails.
        launchFrom("http://127.0.0.1:1/config");
        assertEquals(Integer.valueOf(1), result);
        assertTrue(progress.isEmpty());
        // With no configuration loaded, no menu was ever made current.
        assertNull(MenuManager.getInstance().getCurrentMenu());
    }
}
