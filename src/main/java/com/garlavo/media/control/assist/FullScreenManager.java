/*
 * Switches the activity that hosts a view into and out of full screen, and tracks whether the
 * system UI is showing so that subclasses can react through the empty on hooks. Entering saves the
 * requested orientation and applies the configured one, and leaving restores it. The system UI is
 * driven only after setSystemUiSupported(true) is called and SystemUiHelper reports support. Its
 * visibility changes arrive through a listener registered in the constructor, and
 * onWindowFocusChanged must be forwarded so that immersive mode returns after focus comes back.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.garlavo.media.control.surface.SystemUiHelper;

/**
 * Puts the activity of a view in and out of full screen: the status bar, the requested
 * orientation and, when supported, the system UI (hidden in full screen until the user swipes it
 * in). Ancestors of the view that are {@link FullscreenListener}s are told of each change.
 */
public class FullScreenManager {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    private final View view;
    private boolean fullScreen;
    private boolean systemUiSupported;
    /**
     * Starts true to match a window that is not in full screen; the shown and hidden hooks fire
     * only when this value changes.
     */
    private boolean systemUiShown = true;
    private int fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public FullScreenManager(View view) {
        this.view = view;
        // The listener stays for the manager's lifetime; visibility changes that arrive while the
        // system UI is not enabled are ignored.
        SystemUiHelper.setVisibilityListener(view, new SystemUiHelper.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (isSystemUiEnabled()) {
                    // A visibility value whose low bits the helper finds clear counts as the
                    // system UI showing.
                    updateSystemUiShown(SystemUiHelper.isLowBitsClear(visibility));
                }
            }
        });
    }

    public void setFullScreen(boolean fullScreen) {
        // A repeated call with the same value does nothing, so a second entry cannot overwrite
        // savedOrientation with the full-screen orientation.
        if (this.fullScreen == fullScreen) {
            return;
        }
        this.fullScreen = fullScreen;
        Activity activity = findActivity(view.getContext());
        if (activity != null) {
            if (fullScreen) {
                savedOrientation = activity.getRequestedOrientation();
                // UNSPECIFIED here keeps the activity's current orientation instead of requesting
                // one.
                if (fullScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(fullScreenOrientation);
                }
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // The saved value is restored even when it was UNSPECIFIED, which undoes any
                // orientation set on entry.
                activity.setRequestedOrientation(savedOrientation);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // This checks systemUiSupported alone, unlike isSystemUiEnabled, so the default flags are
        // also sent when leaving full screen.
        if (systemUiSupported) {
            SystemUiHelper.setSystemUiVisibility(view,
                    fullScreen ? SystemUiHelper.FLAGS_FULLSCREEN_IMMERSIVE : SystemUiHelper.FLAGS_DEFAULT);
        }
        // Every ancestor that is a listener is told, not only the nearest one.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FullscreenListener) {
                ((FullscreenListener) parent).onFullscreenChanged(fullScreen);
            }
        }
        if (fullScreen) {
            onEnterFullScreen();
        } else {
            onExitFullScreen();
            // Leaving full screen always reports the system UI as shown, which fires
            // onSystemUiShown if it was hidden.
            updateSystemUiShown(true);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        fullScreenOrientation = orientation;
    }

    public void setSystemUiSupported(boolean supported) {
        systemUiSupported = supported;
    }

    /**
     * Whether the system UI is under this manager's control: in full screen, when supported.
     */
    public boolean isSystemUiEnabled() {
        return fullScreen && systemUiSupported && SystemUiHelper.isSupported();
    }

    public void setSystemUiShown(boolean shown) {
        if (isSystemUiEnabled()) {
            SystemUiHelper.setSystemUiVisibility(view,
                    shown ? SystemUiHelper.FLAGS_FULLSCREEN : SystemUiHelper.FLAGS_FULLSCREEN_IMMERSIVE);
            updateSystemUiShown(shown);
        }
    }

    /**
     * The window loses the immersive flags with its focus; they are set again when it comes back.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // This acts only while the UI is hidden, so a system UI the user has brought in stays
        // visible.
        if (hasWindowFocus && isSystemUiEnabled() && !systemUiShown) {
            SystemUiHelper.setSystemUiVisibility(view, SystemUiHelper.FLAGS_FULLSCREEN_IMMERSIVE);
        }
    }

    protected void onEnterFullScreen() {
    }

    protected void onExitFullScreen() {
    }

    protected void onSystemUiShown() {
    }

    protected void onSystemUiHidden() {
    }

    private void updateSystemUiShown(boolean shown) {
        if (systemUiShown != shown) {
            systemUiShown = shown;
            if (shown) {
                onSystemUiShown();
            } else {
                onSystemUiHidden();
            }
        }
    }

    /**
     * Walks the ContextWrapper chain, since a view's context may wrap its activity; returns null
     * if none is found.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
