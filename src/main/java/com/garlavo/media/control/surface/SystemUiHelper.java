package com.garlavo.media.control.surface;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Helper class to get or set the system UI visibility.
 */
@SuppressWarnings("unused")
public class SystemUiHelper {

    /**
     * These initialisers run before the static block assigns impl, so they must not call through
     * impl. FLAGS_DEFAULT is 0, and FLAGS_FULLSCREEN is LAYOUT_FULLSCREEN |
     * LAYOUT_HIDE_NAVIGATION.
     */
    public static final int FLAGS_DEFAULT = getFlags(false);

    public static final int FLAGS_FULLSCREEN = getFlags(true);

    /**
     * With hide false, this holds only SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
     */
    public static final int FLAGS_DEFAULT_IMMERSIVE = getImmersiveFlags(false);

    public static final int FLAGS_FULLSCREEN_IMMERSIVE = getImmersiveFlags(true);

    /**
     * Chosen once, when the class loads, by the running SDK level. Every public method delegates
     * to it.
     */
    static SystemUiDelegate impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanSystemUi();
        } else {
            impl = new LegacySystemUi();
        }
    }

    public static boolean isSupported() {
        return impl.isSupported();
    }

    /**
     * Returns the current visibility flags.
     *
     * @param target the {@link View} instance from which to retrieve the stored value, can be {@code null}
     * @return The currently set system UI visibility flags.
     */
    public static int getSystemUiVisibility(View target) {
        return impl.getSystemUiVisibility(target);
    }

    /**
     * Set a value on a {@link View} enabling or disabling {@code SystemWindow} handling.
     *
     * @param target the {@link View} instance on which to store the target value, can be {@code null}
     * @param fitsSystemWindows A boolean indicating whether the window prefers to fit inside the screen regions
     *                          currently occupied by system windows elements.
     */
    public static void setFitsSystemWindows(View target, boolean fitsSystemWindows) {
        impl.setFitsSystemWindows(target, fitsSystemWindows);
    }

    /**
     * Check whether the specified {@link View} is fitting system window insets.
     *
     * @param target the {@link View} instance to query, can be {@code null}
     * @return {@code true} if {@code target} is fitting system window insets.
     */
    public static boolean getFitsSystemWindows(View target) {
        return impl.getFitsSystemWindows(target);
    }

    /**
     * Set the visibility flags on the specified {@link View}.
     *
     * @param target the {@link View} instance on which to set the visibility flags, can be {@code null}
     * @param visibility The desired system visibility flags.
     */
    public static void setSystemUiVisibility(View target, int visibility) {
        impl.setSystemUiVisibility(target, visibility);
    }

    /**
     * Set the listener notified when the system UI visibility of the specified {@link View} changes.
     *
     * @param target the {@link View} instance on which to listen for the system UI visibility change,
     * can be {@code null}
     * @param listener {@link VisibilityListener} instance to register, can be {@code null}
     */
    public static void setVisibilityListener(View target, final VisibilityListener listener) {
        impl.setVisibilityListener(target, listener);
    }

    /**
     * Check whether the low profile, hide navigation and fullscreen bits are all clear.
     *
     * @param flags The bit mask to check.
     * @return {@code true} if none of these three bits is set in {@code flags}.
     * @see View#SYSTEM_UI_FLAG_LOW_PROFILE
     * @see View#SYSTEM_UI_FLAG_HIDE_NAVIGATION
     * @see View#SYSTEM_UI_FLAG_FULLSCREEN
     */
    public static boolean isLowBitsClear(int flags) {
        // The mask 0x7 covers LOW_PROFILE (1), HIDE_NAVIGATION (2) and FULLSCREEN (4). For
        // example, 0x400 (LAYOUT_FULLSCREEN alone) gives true, and 0x404 gives false.
        return (flags & 0x00000007) == 0;
    }

    /**
     * Compute the layout flags, passing {@code hide} for both arguments of {@link #computeFlags(boolean, boolean)}.
     *
     * @param hide Boolean passed as both arguments.
     * @return The flags to pass to {@link #setSystemUiVisibility(View, int)}.
     * @see #FLAGS_DEFAULT
     * @see #FLAGS_FULLSCREEN
     */
    public static int getFlags(boolean hide) {
        return computeFlags(hide, hide);
    }

    /**
     * Compute the layout flags based on the specified booleans.
     *
     * @param hide Boolean indicating whether the layout should extend under the status bar.
     * @param stable Boolean indicating whether the layout should extend under the navigation bar.
     * @return The flags to pass to {@link #setSystemUiVisibility(View, int)}.
     * @see #FLAGS_DEFAULT
     * @see #FLAGS_FULLSCREEN
     */
    public static int computeFlags(boolean hide, boolean stable) {
        // Sets only layout flags, so the bars stay visible. computeFlags(true, false) yields
        // LAYOUT_FULLSCREEN alone, and computeFlags(false, false) yields 0.
        int flags = 0;

        if (hide) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (stable) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        return flags;
    }

    /**
     * Compute the immersive flags, passing {@code hide} for both arguments of
     * {@link #computeImmersiveFlags(boolean, boolean)}.
     *
     * @param hide Boolean passed as both arguments.
     * @return The flags to pass to {@link #setSystemUiVisibility(View, int)}.
     * @see #FLAGS_DEFAULT_IMMERSIVE
     * @see #FLAGS_FULLSCREEN_IMMERSIVE
     */
    public static int getImmersiveFlags(boolean hide) {
        return computeImmersiveFlags(hide, hide);
    }

    /**
     * Compute the sticky immersive visibility flags based on the specified arguments.
     *
     * @param hide Boolean indicating whether the status bar should be hidden.
     * @param stable Boolean indicating whether the navigation bar should be hidden.
     * @return The flags to pass to {@link #setSystemUiVisibility(View, int)}.
     * @see #FLAGS_DEFAULT_IMMERSIVE
     * @see #FLAGS_FULLSCREEN_IMMERSIVE
     */
    public static int computeImmersiveFlags(boolean hide, boolean stable) {
        // IMMERSIVE_STICKY is set even when both arguments are false.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Each argument adds both the layout flag and the matching hide flag. This lets content
        // sit under the bar while the bar is hidden.
        if (hide) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (stable) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        return flags;
    }

    interface SystemUiDelegate {

        boolean isSupported();

        int getSystemUiVisibility(View target);

        void setFitsSystemWindows(View target, boolean fitsSystemWindows);

        boolean getFitsSystemWindows(View target);

        void setSystemUiVisibility(View target, int visibility);

        void setVisibilityListener(View target, final VisibilityListener listener);
    }

    /**
     * Treats a null target as a no-op. Getters then return 0 or false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class JellyBeanSystemUi implements SystemUiDelegate {

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public int getSystemUiVisibility(View target) {
            return target != null ? target.getSystemUiVisibility() : 0;
        }

        @Override
        public void setFitsSystemWindows(View target, boolean fitsSystemWindows) {
            if (target != null) target.setFitsSystemWindows(fitsSystemWindows);
        }

        @Override
        public boolean getFitsSystemWindows(View target) {
            return target != null ? target.getFitsSystemWindows() : false;
        }

        @Override
        public void setSystemUiVisibility(View target, int visibility) {
            if (target != null) target.setSystemUiVisibility(visibility);
        }

        @Override
        public void setVisibilityListener(View target, final VisibilityListener listener) {
            if (target != null) {
                // A View holds a single such listener, so this replaces any earlier one. A null
                // listener still installs a wrapper that ignores changes.
                target.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (listener != null) listener.onVisibilityChange(visibility);
                    }
                });
            }
        }
    }

    /**
     * Used below JELLY_BEAN. It reports unsupported, returns neutral values (0 and false) and
     * ignores every setter.
     */
    static class LegacySystemUi implements SystemUiDelegate {

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public int getSystemUiVisibility(View target) {
            return 0;
        }

        @Override
        public void setFitsSystemWindows(View target, boolean fitsSystemWindows) {
            // don't attempt to set system window
        }

        @Override
        public boolean getFitsSystemWindows(View target) {
            return false;
        }

        @Override
        public void setSystemUiVisibility(View target, int visibility) {
            // don't attempt to set system UI flags
        }

        @Override
        public void setVisibilityListener(View target, VisibilityListener listener) {
            // don't attempt to monitor system UI flags
        }
    }

    /**
     * Callback invoked when the system UI visibility changes.
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
