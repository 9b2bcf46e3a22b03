/*
 * Draws closed captions in a view that, once given a video measure, takes exactly the width and
 * height that measure computes; without one it measures as a plain CCRenderView. The view is its
 * own caption renderer, and it holds one fixed configuration object for clients to read.
 */
package com.garlavo.media.control;

import android.content.Context;

import com.garlavo.media.core.CCRenderView;
import com.garlavo.media.core.ClosedCaptionRender;

/**
 * The closed-caption layer of a {@link VideoView}: a {@link CCRenderView} sized like the video.
 */
public class VideoClosedCaptionDrawer extends CCRenderView {

    private VideoView.VideoMeasure measure;
    private final ClosedCaptionConfiguration configuration = new ClosedCaptionConfiguration();

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
    }

    void setVideoMeasure(VideoView.VideoMeasure measure) {
        this.measure = measure;
    }

    public ClosedCaptionRender getRender() {
        return this;
    }

    public ClosedCaptionConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setVideoMeasure is given a non-null measure, the superclass measurement applies.
        if (measure != null) {
            // The measure runs on these specs before its width and height are read back.
            measure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measure.getMeasuredWidth(), measure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The caption settings a client may read; none are adjustable yet.
     */
    public static class ClosedCaptionConfiguration {
    }
}
