/*
 * Configures Fresco once for the application. initialize builds an OkHttp-backed image pipeline
 * whose client sends every request through LowBandwidthInterceptor, and plugs in
 * ImageCacheKeyFactory for cache keys, MemoryCacheParamsSupplier for bitmap memory-cache limits
 * and a trim hook that clears memory caches. It then hands the config to Fresco.initialize. The
 * static cacheTimeout and lastTimestamp fields are shared with ImageCacheKeyFactory, which calls
 * getCacheTimeout and getCacheVersion to add a time-based suffix to cache keys. initialize must
 * run before any Fresco use, because the trim hook and NLImageView both call
 * Fresco.getImagePipeline.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import okhttp3.OkHttpClient;

import java.util.HashSet;
import java.util.Set;

/**
 * FrescoInitializer 初始化 Fresco 相关的设置
 */
public class FrescoInitializer {

    /**
     * Millisecond time at which the current cache version began; -1 means no version yet, so the
     * first getCacheVersion call starts one.
     */
    private static long lastTimestamp = -1;
    /**
     * Seconds a cache version stays valid; the default 0 keeps getCacheVersion out of cache keys
     * altogether.
     */
    private static long cacheTimeout = 0;

    public static void initialize(Application application, boolean isInTestMode) {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryCacheParamsSupplier memoryCacheParamsSupplier = new MemoryCacheParamsSupplier(activityManager);
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @SuppressWarnings("NumberEquality")
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                // Matches on the suggested ratio rather than on the enum itself, so any trim type
                // whose ratio equals one of these three also clears the memory caches.
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }
        });
        ImagePipelineConfig config;
        // Test mode differs only by adding a request logging listener and raising FLog to verbose;
        // the rest of the builder setup is the same in both branches.
        if (isInTestMode) {
            Set<RequestListener> requestListeners = new HashSet<>();
            requestListeners.add(new RequestLoggingListener());
            ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(application, createOkHttpClient(application));
            builder.setRequestListeners(requestListeners);
            builder.setCacheKeyFactory(new ImageCacheKeyFactory());
            builder.setDownsampleEnabled(true);
            builder.setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier);
            builder.setMemoryTrimmableRegistry(memoryTrimmableRegistry);
            config = builder.build();
            FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        } else {
            ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(application, createOkHttpClient(application));
            builder.setCacheKeyFactory(new ImageCacheKeyFactory());
            builder.setDownsampleEnabled(true);
            builder.setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier);
            builder.setMemoryTrimmableRegistry(memoryTrimmableRegistry);
            config = builder.build();
        }
        Fresco.initialize(application, config);
    }

    private static OkHttpClient createOkHttpClient(Application application) {
        return new OkHttpClient.Builder()
                .addInterceptor(new LowBandwidthInterceptor(application))
                .build();
    }

    /**
     * Takes seconds; getCacheVersion multiplies the value by 1000 to compare it with elapsed
     * milliseconds.
     */
    public static void setCacheTimeout(int second) {
        cacheTimeout = second;
    }

    public static long getCacheTimeout() {
        return cacheTimeout;
    }

    /**
     * Returns the same string until more than cacheTimeout seconds have passed since
     * lastTimestamp, then starts a new version. Example with cacheTimeout 60: the first call at
     * t=1000 stores and returns "1000"; a call at t=50000 still returns "1000"; a call at t=62000
     * (61000 ms later) returns "62000", which changes every cache key built after it.
     */
    public static String getCacheVersion() {
        if (lastTimestamp == -1) {
            lastTimestamp = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - lastTimestamp > (cacheTimeout * 1000)) {
            lastTimestamp = System.currentTimeMillis();
            return String.valueOf(lastTimestamp);
        } else {
            return String.valueOf(lastTimestamp);
        }
    }

}
