package com.garlavo.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Entries are weighed by getBitmapSize, so the maxSize limit is a byte count, not an entry count.
 */
class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    @Override
    protected int sizeOf(String s, Bitmap bitmap) {
        return getBitmapSize(s, bitmap);
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache(Context context) {
        // The limit comes from the display metrics at construction time and is not recomputed
        // later.
        this(calculateCacheSize(context));
    }

    /**
     * Returns the size of the given bitmap in bytes (row bytes times height).
     *
     * @param bitmap
     */
    protected int getBitmapSize(String key, Bitmap bitmap) {
        // Example: a 100×100 ARGB_8888 bitmap has 400 row bytes, giving 40,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    /**
     * Returns a cache size equal to 3 screens worth of bitmaps. The current
     * implementation returns 4
     * bpp times the size of the display. Note that this can't be used to infer
     * how many bitmaps of any particular size are supported by device memory
     * since {@see getBitmapSize} is only called after an instance has been
     * created.
     *
     * @param context The context.
     * @return A cache sized equivalent to 3 screens worth of bitmaps.
     */
    public static int calculateCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080×1920 display gives 8,294,400 bytes per screen and a 24,883,200-byte
        // limit.
        final int screenBytes = metrics.widthPixels * metrics.heightPixels * 4; // Assume
        // 4
        // bpp.
        final int memoryClass = 3;
        return memoryClass * screenBytes;
    }
}
