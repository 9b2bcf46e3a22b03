/*
 * Keeps one process-wide brightness that initialize must create before getInstance returns
 * anything but null. Setting it clamps the value to 0..1 and writes it into the window of the
 * activity found by unwrapping the given context, and into the system setting too when created
 * with systemWide. Reading returns the last value set, or falls back to the system setting.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The screen brightness as a fraction 0..1: set on the window of the activity the view lives in,
 * and in the system setting too when initialized with systemWide.
 */
public class BrightnessController {

    private static BrightnessController instance;

    private final Context appContext;
    private final boolean systemWide;
    /**
     * -1 means nothing set yet; set values are clamped to 0..1, so a negative value only ever
     * marks this state.
     */
    private float brightness = -1;

    private BrightnessController(Context context, boolean systemWide) {
        this.appContext = context.getApplicationContext();
        this.systemWide = systemWide;
    }

    public static synchronized void initialize(Context context, boolean systemWide) {
        // Later calls keep the first instance, so their context and systemWide are ignored.
        if (instance == null) {
            instance = new BrightnessController(context, systemWide);
        }
    }

    public static BrightnessController getInstance() {
        return instance;
    }

    /**
     * The last value set, else the system setting (0..255 scaled to 0..1).
     */
    public float getBrightness() {
        if (brightness >= 0) {
            return brightness;
        }
        // 128 is returned when the setting is absent; a setting of 51 gives 0.2.
        int value = Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        return value / 255f;
    }

    public void setBrightness(Context context, float value) {
        // For example, 1.4 becomes 1 and -0.3 becomes 0.
        brightness = Math.max(0f, Math.min(1f, value));
        // Without an activity, for example when given an application context, only the stored
        // value and the system setting change.
        Activity activity = findActivity(context);
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = brightness;
            activity.getWindow().setAttributes(params);
        }
        // The system setting takes 0..255, so 0.5 is stored as Math.round(127.5) = 128.
        if (systemWide) {
            Settings.System.putInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    Math.round(brightness * 255));
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the ContextWrapper chain, since the given context may wrap the activity; returns
        // null if none is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
