/*
 * Turns raw angles from OrientationEventListener into portrait or landscape changes. A value
 * reaches the subclass only when it differs from the last one reported since enable.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

public class ScreenOrientationHelper {

    /**
     * Reports the way the device is held, as {@link Configuration#ORIENTATION_PORTRAIT} (1) or
     * {@link Configuration#ORIENTATION_LANDSCAPE} (2), each time it changes while enabled.
     */
    public static abstract class RotationListener {

        private final OrientationEventListener listener;
        /**
         * -1 matches neither orientation value, so the first reading after enable is always
         * reported.
         */
        private int rotation = -1;

        public RotationListener(Context context) {
            listener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int degrees) {
                    // Unknown readings are ignored, leaving the last reported orientation in
                    // place.
                    if (degrees == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // within 45 degrees of upright or upside down counts as portrait
                    int value = (degrees < 45 || degrees >= 315 || (degrees >= 135 && degrees < 225))
                            ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                    if (value != rotation) {
                        rotation = value;
                        onRotationChanged(value);
                    }
                }
            };
        }

        public void enable() {
            rotation = -1;
            listener.enable();
        }

        public void disable() {
            listener.disable();
        }

        public abstract void onRotationChanged(int rotation);
    }
}
