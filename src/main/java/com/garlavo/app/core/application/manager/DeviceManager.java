package com.garlavo.app.core.application.manager;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.cipher.ConfigProvider;
import com.garlavo.cipher.ConfigValues;

import java.util.Calendar;

/**
 * Resolves device identity and classification once in onInit. isPhone() compares against the
 * width cached there, while getSmallestScreenWidthDp() reads the live configuration.
 */
public class DeviceManager extends AppComponent {
    private int tabletWidthThreshold = 640;
    private int smallestScreenWidthDp;
    private String deviceId;
    private String deviceSerial;

    /**
     * Get the singleton of DeviceManager.
     *
     * @return current singleton
     */
    public static DeviceManager getInstance() {
        return (DeviceManager) ComponentRegistry.get("lib.manager.device");
    }

    @SuppressWarnings({"TypeMayBeWeakened", "RedundantSuppression"})
    @Override
    protected void onInit(final Application application) {
        super.onInit(application);

        // The threshold must be loaded before isPhone() is answered; 640 is passed as the default
        // when the localized value is absent.
        tabletWidthThreshold = loadTabletWidthThreshold();
        smallestScreenWidthDp = getSmallestScreenWidthDp();

        deviceId = ConfigProvider.getDeviceId(application);
        deviceSerial = ConfigProvider.getDeviceSerial(application);

        // refreshIntervalMs still holds its initial 10 here, so this first value divides by 10.
        saveTimestamp(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Without a Looper argument the handler binds to the thread that constructs this component.
     */
    private Handler handler = new Handler();
    private int refreshIntervalMs = 10;
    /**
     * Reposts itself, so once run() has been called it repeats every refreshIntervalMs seconds.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            saveTimestamp(ApiManager.getInstance().getServerTime().getTime());
            handler.postDelayed(this, refreshIntervalMs * 1000L);
        }
    };

    @SuppressWarnings({"RedundantSuppression", "TypeMayBeWeakened"})
    @Override
    protected void onPostInit(final Application application) {
        super.onPostInit(application);

        ConfigManager.getInstance().addListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged(ConfigManager configManager,
                                        AppConfig configItems,
                                        boolean disabled) {
                // Reload the interval before run() so the timestamp written right away uses the
                // new divisor.
                refreshIntervalMs = loadRefreshInterval();
                // One chain only: the pending repost is dropped before the task runs again.
                handler.removeCallbacks(refreshTask);
                refreshTask.run();
            }
        });
    }

    private void saveTimestamp(long time) {
        // Integer division throughout. For example, 125,000 ms with an interval of 10 gives 125 /
        // 10 = 12, so the stored value steps once every 10 seconds.
        ConfigManager.LocalizationTable.put("timestamp", String.valueOf((time / 1000L) / refreshIntervalMs));
    }

    private int loadRefreshInterval() {
        final String value = ConfigManager.LocalizationTable.getValue("nl.service.interval", "timestamp");
        return ConfigValues.parseInt(value, 10);
    }

    private int loadTabletWidthThreshold() {
        final String value = ConfigManager.LocalizationTable.getValue("tabletSmallestScreenWidthDp");
        return ConfigValues.parseInt(value, 640);
    }

    /**
     * Reads the current configuration on each call; the cached field is not refreshed by this.
     */
    public int getSmallestScreenWidthDp() {
        return getApplication().getResources().getConfiguration().smallestScreenWidthDp;
    }

    /**
     * Test if current device is not a television and its smallest screen width
     * is below the configured threshold.
     *
     * @return {@code true} if both conditions hold
     */
    public boolean isPhone() {
        return !isTelevision() && smallestScreenWidthDp < tabletWidthThreshold;
    }

    /**
     * Test if current device is neither a television nor matched by {@link #isPhone()}.
     *
     * @return {@code true} if both conditions hold
     */
    public boolean isTablet() {
        return !isTelevision() && !isPhone();
    }

    /**
     * Test if current device is a television.
     *
     * @return {@code true} if current device is a television
     */
    public boolean isTelevision() {
        // Queried on every call, so a UI mode change is seen immediately.
        final UiModeManager uiModeManager = (UiModeManager) getApplication().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Get current device id.
     *
     * @return id of current device
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get current device serial.
     *
     * @return serial of current device
     */
    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * Apply default orientation to activity.
     * Portrait when {@link #isPhone()} holds, sensor landscape otherwise.
     *
     * @param activity target activity
     */
    public void applyOrientation(Activity activity) {
        // isPhone() already excludes televisions, so a television always gets sensor landscape.
        if (isPhone()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
