/*
 * Builds Fresco cache keys from the request's source URI string, with FrescoInitializer's cache
 * version appended when a timeout is set. Because of this, the bitmap, postprocessed and encoded
 * keys for one URI all change together when the version rolls over.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

public class ImageCacheKeyFactory implements CacheKeyFactory {

    @Override
    public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext) {
        // The two nulls leave out the postprocessor; getPostprocessedBitmapCacheKey fills them in,
        // so postprocessed bitmaps don't share a key with plain ones.
        return new BitmapMemoryCacheKey(
                buildSourceKey(request),
                request.getResizeOptions(),
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                null,
                null,
                callerContext);
    }

    @Override
    public CacheKey getPostprocessedBitmapCacheKey(ImageRequest request, Object callerContext) {
        CacheKey postprocessorCacheKey = null;
        String postprocessorName = null;
        Postprocessor postprocessor = request.getPostprocessor();
        if (postprocessor != null) {
            postprocessorCacheKey = postprocessor.getPostprocessorCacheKey();
            postprocessorName = postprocessor.getClass().getName();
        }
        return new BitmapMemoryCacheKey(
                buildSourceKey(request),
                request.getResizeOptions(),
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                postprocessorCacheKey,
                postprocessorName,
                callerContext);
    }

    @Override
    public CacheKey getEncodedCacheKey(ImageRequest request, Object callerContext) {
        return getEncodedCacheKey(request, request.getSourceUri(), callerContext);
    }

    @Override
    public CacheKey getEncodedCacheKey(ImageRequest request, Uri sourceUri, Object callerContext) {
        // Ignores sourceUri and keys only on the request's own URI, so both encoded-key overloads
        // give equal keys for the same request.
        return new SimpleCacheKey(buildSourceKey(request));
    }

    /**
     * A null request gives an empty key. With cacheTimeout above 0 the version is appended with no
     * separator: source "img/a.png" with version "1000" gives "img/a.png1000". Calling this can
     * also roll the version over.
     */
    public String buildSourceKey(ImageRequest request) {
        if (request == null) {
            return "";
        }
        if (FrescoInitializer.getCacheTimeout() > 0) {
            return request.getSourceUri().toString() + FrescoInitializer.getCacheVersion();
        }
        return request.getSourceUri().toString();
    }

}
