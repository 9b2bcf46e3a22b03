/*
 * Shows a horizontal bar split at a slanted line into a left and a right panel, whose widths
 * follow an "a:b" ratio string, with an optional divider stroke between them. Rendering happens
 * off the UI thread. Each layout pass resubmits a single RenderTask to a shared executor; the task
 * computes the divider position, paints the panels into a new ARGB bitmap, publishes it through
 * cachedBitmap and posts an invalidate. onDraw only copies the latest bitmap to the screen. The
 * divider setters request a layout so that the bitmap is rebuilt. The task holds the view through
 * a weak reference.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.nlwidgetkit.AppResources;
import com.garlavo.android.nlwidgetkit.imageview.pool.ExecutorSingleton;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A progress bar show a ratio
 */
public class NLContrastProgressBar extends View {

    protected int leftPanelColor;

    /**
     * The divider's x in pixels at mid-height; the panel edges slant around it, offset to the
     * right at the top and to the left at the bottom.
     */
    protected float dividerPosition;

    protected int rightPanelColor;

    protected int dividerColor;

    /**
     * 0 unless set. 0 selects the thin shadowed sliver in drawLeftPanel instead of drawDivider.
     */
    protected float dividerWidth;

    /**
     * Expected as "a:b", for example "3:1"; null or empty splits the bar evenly.
     */
    protected String contrastRatio;
    /**
     * One task per view, reused so that onLayout can remove a still-queued copy before
     * resubmitting it.
     */
    private RenderTask renderTask = new RenderTask(this);

    private Paint bitmapPaint;
    private Paint leftPaint;
    private Paint rightPaint;
    private Paint dividerPaint;
    private Path leftPath;
    private Path rightPath;
    private Path dividerPath;

    /**
     * Written on the executor thread and read in onDraw on the UI thread.
     */
    private volatile Bitmap cachedBitmap;

    public NLContrastProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NLContrastProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // readAttributes must run before initPaints, because the divider paint copies the color
        // and width it sets.
        readAttributes(context, attrs);
        initPaints();
        initPaths();
    }

    private void initPaths() {
        leftPath = new Path();
        rightPath = new Path();
        dividerPath = new Path();
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);

        leftPaint = new Paint();
        leftPaint.setAntiAlias(true);
        leftPaint.setStyle(Paint.Style.FILL);

        rightPaint = new Paint();
        rightPaint.setAntiAlias(true);
        rightPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // Divider color and width are copied into this paint here and by their setters.
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.NLContrastProgressBar, 0, 0);
        if (array.hasValue(AppResources.Styleable.NLContrastProgressBar_leftPanelColor)) {
            // The defaults are white for the left panel, grey for the right and transparent for
            // the divider.
            leftPanelColor = array.getColor(
                    AppResources.Styleable.NLContrastProgressBar_leftPanelColor, context
                            .getResources().getColor(AppResources.color.color_white));
        } else {
            leftPanelColor = context.getResources().getColor(AppResources.color.color_white);
        }

        if (array.hasValue(AppResources.Styleable.NLContrastProgressBar_rightPanelColor)) {
            rightPanelColor = array.getColor(
                    AppResources.Styleable.NLContrastProgressBar_rightPanelColor, context
                            .getResources().getColor(AppResources.color.color_grey));
        } else {
            rightPanelColor = context.getResources().getColor(AppResources.color.color_grey);
        }

        if (array.hasValue(AppResources.Styleable.NLContrastProgressBar_dividerColor)) {
            dividerColor = array.getColor(
                    AppResources.Styleable.NLContrastProgressBar_dividerColor, context
                            .getResources().getColor(android.R.color.transparent));
        } else {
            dividerColor = context.getResources().getColor(android.R.color.transparent);
        }

        if (array.hasValue(AppResources.Styleable.NLContrastProgressBar_dividerWidth)) {
            // dividerWidth stays 0 when the attribute is absent.
            dividerWidth = array.getDimension(
                    AppResources.Styleable.NLContrastProgressBar_dividerWidth, 0);
        }

        if (array.hasValue(AppResources.Styleable.NLContrastProgressBar_contrastRatio)) {
            contrastRatio = array
                    .getString(AppResources.Styleable.NLContrastProgressBar_contrastRatio);
        }

        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ThreadPoolExecutor mExecutor = ExecutorSingleton.getInstance().getExecutor();
        // remove drops a render still waiting in the queue, so back-to-back layouts collapse into
        // one; a render already running is not stopped.
        mExecutor.remove(renderTask);
        mExecutor.execute(renderTask);
    }

    private void computeDividerPosition() {
        // The divider width is left out so the left panel, divider and right panel together fit
        // the width. For width 300, divider 4 and ratio "3:1": 296 * 3 / 4 = 222.
        float totalWidth = getMeasuredWidth() - dividerWidth;
        String ratio = contrastRatio;
        if (TextUtils.isEmpty(ratio)) {
            dividerPosition = totalWidth / 2.0f;
        } else {
            String[] numbers = ratio.split(":");
            // "3" or "3:1:1" throws here, on the executor thread that runs the task.
            if (numbers.length != 2) {
                throw new IllegalArgumentException(
                        "The contrast ratio must be in format of x:x");
            }
            try {
                // Negative parts are clamped to 0. An unparsable part falls back to the midpoint.
                // "0:0" gives 0 / 0 = NaN, which the int cast turns into 0.
                float number1 = Math.max(0, Float.parseFloat(numbers[0]));
                float number2 = Math.max(0, Float.parseFloat(numbers[1]));
                dividerPosition = (int) (totalWidth * number1 / (number2 + number1));
            } catch (NumberFormatException e) {
                dividerPosition = (int) (totalWidth / 2.0f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, bitmapPaint);
        }
    }

    private void drawLeftPanel(Canvas canvas, float offset) {
        // Without a divider width, a 1.5 px dark grey sliver with a shadow is drawn along the
        // slanted edge, just inside the left panel. This changes dividerPaint's style and color
        // for that purpose.
        if (dividerWidth == 0) {
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Color.DKGRAY);
            dividerPaint.setShadowLayer(4, 0, 6, Color.DKGRAY);
            dividerPath.reset();
            dividerPath.moveTo(dividerPosition + offset - 1.5f, 0);
            dividerPath.lineTo(dividerPosition + offset, 0);
            dividerPath.lineTo(dividerPosition - offset, getHeight());
            dividerPath.lineTo(dividerPosition - offset - 1.5f, getHeight());
            dividerPath.close();
            canvas.drawPath(dividerPath, dividerPaint);
        }

        // The left panel is a quadrilateral from x 0 to the slanted edge at dividerPosition ±
        // offset.
        leftPaint.setColor(leftPanelColor);
        leftPath.reset();
        leftPath.moveTo(0, 0);
        leftPath.lineTo(dividerPosition + offset, 0);
        leftPath.lineTo(dividerPosition - offset, getHeight());
        leftPath.lineTo(0, getHeight());
        leftPath.close();

        canvas.drawPath(leftPath, leftPaint);
    }

    private void drawDivider(Canvas canvas, float offset) {
        // Shifted right by half the stroke width, so the line covers dividerPosition to
        // dividerPosition + dividerWidth along the slant.
        canvas.drawLine(dividerPosition + offset + (dividerWidth / 2), 0,
                dividerPosition - offset + (dividerWidth / 2), getHeight(), dividerPaint);
    }

    private void drawRightPanel(Canvas canvas, float offset) {
        rightPaint.setColor(rightPanelColor);
        rightPath.reset();
        // The right panel starts dividerWidth past the left panel's edge, leaving the gap the
        // divider stroke fills.
        rightPath.moveTo(dividerPosition + offset + dividerWidth, 0);
        rightPath.lineTo(getWidth(), 0);
        rightPath.lineTo(getWidth(), getHeight());
        rightPath.lineTo(dividerPosition - offset + dividerWidth, getHeight());
        rightPath.close();
        canvas.drawPath(rightPath, rightPaint);
    }

    /**
     * Set divider width (in pixels).
     */
    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dividerWidth;
        dividerPaint.setStrokeWidth(dividerWidth);
        // The new layout pass renders the bar again.
        requestLayout();
    }

    public void setDividerColor(int color) {
        // Updates both the field and the paint, and the requested layout resubmits the render.
        this.dividerColor = color;
        dividerPaint.setColor(color);
        requestLayout();
    }

    private static class RenderTask implements Runnable {

        private WeakReference<NLContrastProgressBar> barRef;

        RenderTask(NLContrastProgressBar bar) {
            barRef = new WeakReference<NLContrastProgressBar>(bar);
        }

        @Override
        public void run() {
            NLContrastProgressBar instance = barRef.get();
            // The view has been collected, so there is nothing to render.
            if (instance == null) {
                return;
            }

            instance.computeDividerPosition();

            final int blockHeight = instance.getMeasuredHeight();
            final int blockWidth = instance.getMeasuredWidth();
            // slant angle of 65 degrees, in radians
            float xLength = (float) (instance.getMeasuredHeight() / 2 / Math
                    .tan(1.1344640137963142));
            // createBitmap rejects a zero width or height, so a zero-size layout renders nothing.
            if (blockWidth <= 0 || blockHeight <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(blockWidth, blockHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);

            // The left panel is painted last, so it overlaps the sliver drawn just inside its
            // edge.
            instance.drawRightPanel(canvas1, xLength);
            if (instance.dividerWidth != 0) {
                instance.drawDivider(canvas1, xLength);
            }
            instance.drawLeftPanel(canvas1, xLength);

            // The bitmap is published only after it is fully drawn; postInvalidate then makes
            // onDraw pick it up on the UI thread.
            instance.cachedBitmap = bitmap;
            instance.postInvalidate();
        }
    }

}
