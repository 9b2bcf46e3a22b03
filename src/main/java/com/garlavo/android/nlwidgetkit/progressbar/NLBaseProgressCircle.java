/*
 * Draws a circular progress indicator. A thin ring is drawn in backgroundColor, and when progress
 * is above 0, an arc in progressColor starts at the top and sweeps clockwise by progress percent
 * of 360 degrees. The progress color defaults to the theme's colorPrimary and the ring to
 * colorPrimaryDark; the stroke width defaults to a dimension resource. The programmatic
 * constructor lets a ProgressConfig, made with its Builder, override any of the three values,
 * where -1 means keep the default. setProgress stores the value and posts an invalidate, so it can
 * be called from any thread.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.nlwidgetkit.AppResources;

/**
 * A view that draw a circle progress with simple API.
 */
public class NLBaseProgressCircle extends View {

    private RectF arcBounds;
    private int backgroundColor;
    private int progressColor;
    private Paint paint;
    /**
     * Treated as a percentage: 25 sweeps 90 degrees.
     */
    private int progress;
    private float strokeWidth;

    public NLBaseProgressCircle(final Context context, ProgressConfig progressConfig) {
        super(context);
        applyConfig(progressConfig);
    }

    public NLBaseProgressCircle(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NLBaseProgressCircle(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        applyConfig(null);
    }

    private void applyConfig(ProgressConfig progressConfig) {
        // Theme colors are read first so that config values can replace them afterwards.
        getThemeColor();
        // init paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        arcBounds = new RectF();

        strokeWidth = getContext().getResources().getDimension(AppResources.dimen.default_stroke_width);
        if (progressConfig != null) {
            // A value of -1 from the config means unset and keeps the theme or resource default.
            if (progressConfig.getBackgroundColor() != -1) {
                backgroundColor = progressConfig.getBackgroundColor();
            }
            
            if (progressConfig.getProgressColor() != -1) {
                progressColor = progressConfig.getProgressColor();
            }
            
            if (progressConfig.getStrokeWidth() != -1) {
                strokeWidth = progressConfig.getStrokeWidth();
            }
        }
    }

    private void getThemeColor() {
        TypedArray theme = getContext().obtainStyledAttributes(null, new int[] {
                AppResources.attr.colorPrimary, AppResources.attr.colorPrimaryDark });
        try {
            // The indexes follow the order of the requested attribute array; an attribute missing
            // from the theme yields 0.
            this.progressColor = theme.getColor(0, 0);
            this.backgroundColor = theme.getColor(1, 0);
        } finally {
            theme.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // centerY reuses centerX, so the ring assumes a square view. The radius centerX - border /
        // 2 keeps the stroke inside: width 100 and border 4 give center (50, 50) and radius 48.
        int centerX = getWidth() / 2;
        int centerY = centerX;
        // The border width is read from resources on every draw.
        float border = getContext().getResources().getDimension(AppResources.dimen.border_width);

        // Draw border
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(border);
        canvas.drawCircle(centerX, centerY, centerX - border / 2, paint);

        // Draw progress
        if (progress > 0) {
            paint.setColor(progressColor);
            paint.setStrokeWidth(strokeWidth);

            // Insets the arc by half the stroke plus 1 px so the thick stroke stays inside the
            // view: a stroke of 10 gives bounds from 6 to width - 6.
            float delta = (strokeWidth + 2) / 2;
            arcBounds.set(delta, delta, getWidth() - delta, getHeight() - delta);

            // Progress 40 gives 144 degrees, swept clockwise from 270 degrees, which is the top of
            // the circle.
            final float realProgress = 360 * (progress / 100f);
            canvas.drawArc(arcBounds, 270, realProgress, false, paint);
        }
    }

    /**
     * postInvalidate schedules onDraw on the UI thread, which lets callers on other threads update
     * the value.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
    
    /**
     * A read-only view over the Builder's fields; it keeps the builder itself, so builder changes
     * made after build() show through.
     */
    public static class ProgressConfig {
        
        Builder builder;

        public ProgressConfig(Builder builder) {
            this.builder = builder;
        }
        
        public int getBackgroundColor() {
            return builder.backgroundColor;
        }

        public int getProgressColor() {
            return builder.progressColor;
        }

        public float getStrokeWidth() {
            return builder.strokeWidth;
        }

        public static class Builder {
            
            /**
             * -1 marks each value as not set.
             */
            int backgroundColor = -1;
            int progressColor = -1;
            float strokeWidth = -1;
           
            public Builder backgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            public Builder progressColor(int progresColor) {
                this.progressColor = progresColor;
                return this;
            }
            
            public Builder strokeWidth(float strokeWidth) {
                this.strokeWidth = strokeWidth;
                return this;
            }
            
            public ProgressConfig build() {
                return new ProgressConfig(this);
            }
        }
    }
}
