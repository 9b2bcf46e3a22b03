/*
 * Wraps the runtime's processor count in a static call; the private constructor keeps the class
 * from being instantiated.
 */
package com.garlavo.android.nlwidgetkit.drawable;

public final class CpuUtils {

    private CpuUtils() {
    }

    /**
     * The number of processor cores the VM can use.
     */
    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
