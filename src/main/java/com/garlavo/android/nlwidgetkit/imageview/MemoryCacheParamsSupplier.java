/*
 * Supplies Fresco's bitmap memory-cache limits, sized from the device's per-app memory class as
 * reported by ActivityManager; FrescoInitializer registers it with the pipeline, which calls get
 * to read the limits.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private final ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return getMemoryCacheParams();
    }

    /**
     * Caps the entry count at 56 from Lollipop on and at 256 below it; the eviction-queue and
     * per-entry limits are left at Integer.MAX_VALUE.
     */
    public MemoryCacheParams getMemoryCacheParams() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                new MemoryCacheParams(
                        computeMemoryCacheSize(),
                        56,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE) :
                new MemoryCacheParams(computeMemoryCacheSize(), 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Examples: memory class 24 gives 4 MB, 48 gives 6 MB, and 128 on Honeycomb or later gives 32
     * MB; below Honeycomb a large heap still gets a fixed 8 MB.
     */
    private int computeMemoryCacheSize() {
        int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        final int maxSize;
        // Fixed sizes for small heaps, a quarter of the heap otherwise
        if (maxMemory < (32 * ByteConstants.MB)) {
            maxSize = 4 * ByteConstants.MB;
        } else if (maxMemory < (64 * ByteConstants.MB)) {
            maxSize = 6 * ByteConstants.MB;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                maxSize = 8 * ByteConstants.MB;
            } else {
                maxSize = maxMemory / 4;
            }
        }
        return maxSize;
    }

}
