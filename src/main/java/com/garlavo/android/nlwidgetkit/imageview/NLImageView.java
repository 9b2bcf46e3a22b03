/*
 * Fresco drawee view that loads images by URL through one entry point, loadImageInternal, which
 * the ImageLoadable methods reach with different cache-keeping flags. When low-bandwidth checking
 * is on, it appends _checkLowBandwidth to the URL so LowBandwidthInterceptor can refuse the
 * request. A failure whose message contains code=666 then shows a placeholder drawable and calls
 * onLowBandwidthError. After a successful load, the listener can evict the image from the memory
 * and disk caches so that reloads bypass them.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlavo.android.nlwidgetkit.drawable.LowBandwidthMonitor;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 使用该控件统一接管 Fresco 加载逻辑。
 */
public class NLImageView extends SimpleDraweeView implements ImageLoadable {

    /**
     * Drawable resource from the lowBandwidthImage attribute; -1 means unset, in which case the
     * built-in low-bandwidth icon is shown.
     */
    private int lowBandwidthImage = -1;

    public NLImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        readAttributes(context, null);
    }

    public NLImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Only reads when XML attributes exist; views created in code keep the -1 default.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NLImageView, 0, 0);
            lowBandwidthImage = array.getResourceId(R.styleable.NLImageView_lowBandwidthImage, -1);
            array.recycle();
        }
    }

    @Override
    public void loadImage(String url) {
        loadImageWithBandwidthCheck(url, true);
    }

    public void loadImageWithBandwidthCheck(String url, boolean checkLowBandwidth) {
        loadImageWithCallback(url, true, true, checkLowBandwidth, null);
    }

    /**
     * Keeps the memory cache but evicts the disk cache once the image is set, so the next load of
     * this URL can only come from memory or the network.
     */
    @Override
    public void reloadImageKeepMemory(String url, boolean checkLowBandwidth) {
        loadImageWithCallback(url, true, false, checkLowBandwidth, null);
    }

    /**
     * Evicts both caches after the image is set, so the next load of the same URL goes back to the
     * network.
     */
    @Override
    public void reloadImage(String url, boolean checkLowBandwidth) {
        loadImageWithCallback(url, false, false, checkLowBandwidth, null);
    }

    public void loadImageWithCallback(String url, boolean keepMemoryCache, boolean keepDiskCache, boolean checkLowBandwidth, LoadCallback callback) {
        // Passing 0 for both sizes turns resizing off.
        loadImageInternal(url, keepMemoryCache, keepDiskCache, checkLowBandwidth, callback, 0, 0);
    }

    /**
     * 加载图片
     *
     * @param url 图片原始链接
     * @param keepMemoryCache 是否保留内存缓存，等于false时在图片设置后清理内存缓存
     * @param keepDiskCache 是否保留磁盘缓存，等于false时在图片设置后清理磁盘缓存
     * @param checkLowBandwidth 是否检查低带宽模式
     * @param callback 加载回调
     * @param targetWidth 目标宽度，与目标高度都大于0时才缩放
     * @param targetHeight 目标高度
     */
    public void loadImageInternal(String url, final boolean keepMemoryCache, final boolean keepDiskCache, boolean checkLowBandwidth, final LoadCallback callback, int targetWidth, int targetHeight) {
        // A null or empty url leaves the current image and controller untouched and never calls
        // the callback.
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(!Pattern.compile("res://.*").matcher(url).matches() && checkLowBandwidth && LowBandwidthMonitor.getInstance().isLowBandwidthCheckEnabled() ? url + "_checkLowBandwidth" : url);
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Eviction runs after the callback and uses the tagged URI, so it matches the
                    // key the image was cached under.
                    if (uri != null) {
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        if (!keepMemoryCache) {
                            imagePipeline.evictFromMemoryCache(uri);
                        }
                        if (!keepDiskCache) {
                            imagePipeline.evictFromDiskCache(uri);
                        }
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // Only an IOException whose message contains code=666 counts as low bandwidth;
                    // any other error, including one with a null or empty message, goes to
                    // onFailure.
                    if (throwable instanceof IOException && !TextUtils.isEmpty(throwable.getMessage()) && Pattern.compile(".*code=666.*").matcher(throwable.getMessage()).matches()) {
                        if (callback != null) {
                            callback.onLowBandwidthError();
                        }
                        // Shows the placeholder centered without scaling it up, replacing whatever
                        // the controller had drawn.
                        NLImageView.this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        NLImageView.this.setImageResource(lowBandwidthImage == -1 ? R.drawable.icon_low_bandwidth : lowBandwidthImage);
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            };
            ImageRequest request = null;
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            // Both sizes must be positive; otherwise no explicit request is built and setUri alone
            // describes the image.
            if (targetWidth > 0 && targetHeight > 0) {
                request = imageRequestBuilder.setResizeOptions(new ResizeOptions(targetWidth, targetHeight)).build();
            }
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setControllerListener(listener);
            controllerBuilder.setUri(uri);
            if (request != null) {
                controllerBuilder.setImageRequest(request);
            }
            // Passing the old controller lets Fresco reuse it instead of creating a fresh one for
            // every load.
            controllerBuilder.setOldController(getController());
            setController(controllerBuilder.build());
        }
    }

}
