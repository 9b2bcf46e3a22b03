/*
 * Extends ProgressBar with a draggable thumb drawable and a list of progress markers drawn over
 * the track, and turns horizontal touches into progress. Measuring briefly pads the top by the
 * taller of the thumb and the markers. Changes to size, progress or max recompute the thumb
 * bounds, and drawing translates by the padding and the thumb offset. Touch handling starts
 * tracking at once, or only after the finger passes the touch slop when an ancestor delays pressed
 * state. It reports start, change and stop to the registered listener and then sets progress.
 */
package com.garlavo.android.nlwidgetkit.progressbar.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import com.garlavo.android.nlwidgetkit.AppResources;
import com.garlavo.android.nlwidgetkit.progressbar.seekbar.indicator.ProgressMarker;

import java.util.ArrayList;

public class NLSeekBar extends ProgressBar {
    /**
     * Added to the computed progress only when a touch falls inside the padded track; it starts at
     * 0 and is package-private.
     */
    float progressOffset;
    private Drawable thumb;
    private ColorStateList thumbTintList = null;
    /**
     * Set when a tint comes from XML or from setThumbTintList; updateThumbTint mutates and tints
     * the thumb only while this is true.
     */
    private boolean hasThumbTint = false;
    /**
     * Subtracted from the x translation in drawThumb and added twice to the travel width in
     * setThumbBounds; setThumb resets it to half the thumb's intrinsic width.
     */
    private int thumbOffset;
    private int keyProgressIncrement = 1;
    private ArrayList<ProgressMarker> timeMarks;
    private NLSeekBarListener listener;
    private boolean isTracking;
    /**
     * MIN_VALUE means not captured yet, so onMeasure records the real paddings only once and the
     * temporary enlargement never builds up over repeated measures.
     */
    private int originalPaddingTop = Integer.MIN_VALUE;
    private int originalPaddingBottom = Integer.MIN_VALUE;
    private int touchSlop;
    /**
     * X of an ACTION_DOWN whose pressed state was delayed; later moves are compared with it
     * against touchSlop.
     */
    private float touchDownX;
    /**
     * Fraction of full alpha for the progress drawable while disabled; 1.0 when useDisabledAlpha
     * is false, which turns off the change in drawableStateChanged.
     */
    private float disabledAlpha;
    boolean isUserSeekable;

    public NLSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.Attr.seekBarStyle);
    }

    public NLSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NLSeekBar, defStyleAttr, 0);

        Drawable thumbDrawable = a.getDrawable(AppResources.Styleable.NLSeekBar_thumb);
        if (a.hasValue(AppResources.Styleable.NLSeekBar_thumbTint)) {
            thumbTintList = a.getColorStateList(AppResources.Styleable.NLSeekBar_thumbTint);
            hasThumbTint = true;
        }

        // The default is whatever the field holds at this point; because setThumbOffset runs after
        // setThumb, this value replaces the half-width offset that setThumb computes.
        int thumbOffset = a.getDimensionPixelOffset(AppResources.Styleable.NLSeekBar_thumbOffset,
                getThumbOffset());
        // With the default 0.5, a disabled bar draws its progress at alpha (int)(255 * 0.5) = 127.
        disabledAlpha = (a.getBoolean(AppResources.Styleable.NLSeekBar_useDisabledAlpha, true)) ? a
                .getFloat(AppResources.Styleable.NLSeekBar_disabledAlpha, 0.5f) : 1.0f;
        isUserSeekable = a.getBoolean(AppResources.Styleable.NLSeekBar_userSeekable, true);
        a.recycle();

        setThumb(thumbDrawable);
        setThumbOffset(thumbOffset);
        updateThumbTint();

        ViewConfiguration config = ViewConfiguration.get(context);
        // Scaled for display density; it decides when a delayed touch becomes a drag.
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (originalPaddingTop == Integer.MIN_VALUE) {
            originalPaddingTop = getPaddingTop();
        }

        if (originalPaddingBottom == Integer.MIN_VALUE) {
            originalPaddingBottom = getPaddingBottom();
        }

        // Temporarily enlarge the top padding so the thumb and time marks fit into the measured height.
        int maxContentHeight = getMaxContentHeight();
        // With no thumb and no markers this is 0 and the padding stays as given.
        if (maxContentHeight > 0) {
            setPadding(getPaddingLeft(), maxContentHeight + originalPaddingTop, getPaddingRight(), originalPaddingBottom);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Restores the real padding right after measuring so layout and drawing use it; for
        // example a 40px thumb with 8px top padding is measured with 48 and then set back to 8.
        setPadding(getPaddingLeft(), originalPaddingTop, getPaddingRight(), originalPaddingBottom);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Markers are drawn before the thumb so the thumb appears on top.
        drawTimeMarks(canvas);
        drawThumb(canvas);
    }

    /**
     * Returns the largest of the thumb's intrinsic height and each marker's extent; 0 only when
     * there is no thumb and no marker is taller.
     */
    private int getMaxContentHeight() {
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        if (timeMarks == null || timeMarks.isEmpty()) {
            return thumbHeight;
        } else {
            int max = thumbHeight;
            for (int i = 0; i < timeMarks.size(); i++) {
                ProgressMarker t = timeMarks.get(i);
                int size = t.getExtent();
                if (size > max) {
                    max = size;
                }
            }
            return max;
        }
    }

    protected void drawTimeMarks(Canvas canvas) {
        if (timeMarks != null && !timeMarks.isEmpty()) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            for (int i = 0; i < timeMarks.size(); i++) {
                ProgressMarker tm = timeMarks.get(i);
                // Each marker gets the content width and height, and draws in the padded area
                // because the canvas was translated first.
                tm.draw(canvas, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
            }

            canvas.restoreToCount(saveCount);
        }
    }

    protected void drawThumb(Canvas canvas) {
        if (thumb != null) {
            int saveCount = canvas.save();
            // Shifting left by thumbOffset lets the thumb's centre reach the track ends instead of
            // its left edge.
            canvas.translate(getPaddingLeft() - thumbOffset, getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations that the thumb raises through its callback redraw this view.
        return who == thumb || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (thumb != null) {
            thumb.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        // Applied only while disabledAlpha is below 1, so the progress alpha is left alone when
        // the feature is off.
        if (progressDrawable != null && disabledAlpha < 1.0f) {
            progressDrawable.setAlpha(isEnabled() ? 255 : (int) (255.0f * disabledAlpha));
        }

        Drawable thumb = this.thumb;
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            // setState returns true when the drawable's look changed, and only then is a redraw
            // requested.
            if (thumb.setState(state)) {
                invalidateDrawable(thumb);
            }
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        // Drawable.setHotspot exists only from API 21.
        if (thumb != null && Build.VERSION.SDK_INT >= 21) {
            thumb.setHotspot(x, y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbBounds(w, h);
    }

    private void updateThumbBounds(int layout_width, int layout_height) {
        int available = layout_height - getPaddingTop() - getPaddingBottom();
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        // Centres the thumb vertically in the content area; with height 60, paddings 10/10 and a
        // 20px thumb, top = (40 - 20) / 2 = 10.
        int top = (available - thumbHeight) / 2;

        if (thumb != null) {
            setThumbBounds(layout_width, thumb, getScale(), top);
        }
    }

    private float getScale() {
        int max = getMax();
        // A max of 0 or less yields 0 and avoids a division by zero; progress 25 of 100 yields
        // 0.25.
        return max > 0 ? (float) getProgress() / (float) max : 0;
    }

    private void setThumbBounds(int layout_width, Drawable thumb, float scale, int offset) {
        int availableWidth = layout_width - getPaddingLeft() - getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        // The travel width is the content width less the thumb width plus twice the offset. With
        // 200 available, a 20px thumb, offset 10 and scale 0.25, left = 0.25 * 200 + 0.5, which
        // truncates to 50.
        int left = (int) (scale * (availableWidth - thumbWidth + 2 * thumbOffset) + 0.5f);
        int top;
        int bottom;
        // Integer.MIN_VALUE keeps the current vertical bounds of the thumb.
        if (offset == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = offset;
            bottom = top + thumbHeight;
        }
        int right = left + thumbWidth;
        Drawable background = getBackground();
        if (background != null) {
            // Adds the same translation that drawThumb uses, so the background hotspot matches
            // where the thumb appears in view coordinates.
            final int offsetX = getPaddingLeft() - thumbOffset;
            final int offsetY = getPaddingTop();
            if (Build.VERSION.SDK_INT >= 21) {
                background.setHotspotBounds(left + offsetX, top + offsetY,
                        right + offsetX, bottom + offsetY);
            }
        }
        thumb.setBounds(left, top, right, bottom);
    }

    private void updateThumbTint() {
        if (thumb != null && hasThumbTint) {
            // mutate gives the thumb its own state, so tinting it does not change other drawables
            // that share the same constant state.
            thumb = thumb.mutate();
            if (Build.VERSION.SDK_INT >= 21 && hasThumbTint) {
                thumb.setTintList(thumbTintList);
            }
            if (thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets ancestors handle touches while seeking is off or the view is
        // disabled.
        if (isUserSeekable == false || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container, tracking waits until a horizontal move exceeds the
                // slop, so vertical scrolls are not taken as seeks.
                if (shouldDelayPressedState()) {
                    touchDownX = event.getX();
                } else {
                    onTouchStart(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTracking) {
                    updateProgressFromTouch(event);
                    notifyStopTracking();
                    setPressed(false);
                } else {
                    notifyStartTracking();
                    updateProgressFromTouch(event);
                    notifyStopTracking();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTracking) {
                    updateProgressFromTouch(event);
                } else if (Math.abs(event.getX() - touchDownX) > touchSlop) {
                    onTouchStart(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isTracking) {
                    notifyStopTracking();
                    setPressed(false);
                }
                invalidate();
                break;
            default:
                break;
        }

        // Consumes every event once seeking is allowed and the view is enabled.
        return true;
    }

    private void onTouchStart(MotionEvent event) {
        setPressed(true);
        if (thumb != null) {
            // Redraws the current thumb area so its pressed state shows at once.
            invalidate(thumb.getBounds());
        }
        notifyStartTracking();
        updateProgressFromTouch(event);
        // Stops scrolling ancestors from taking over the rest of the drag.
        disallowParentIntercept();
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void notifyStartTracking() {
        isTracking = true;
        if (listener != null) {
            listener.onStartTracking(this);
        }
    }

    void notifyStopTracking() {
        isTracking = false;
        if (listener != null) {
            listener.onStopTracking(this);
        }
    }

    private void updateProgressFromTouch(MotionEvent event) {
        int touchX = Math.round(event.getX());
        int touchY = Math.round(event.getY());
        float scale;
        float doff;

        final int width = getWidth();
        final int available = width - getPaddingLeft() - getPaddingRight();
        int x = touchX;
        // A touch left of the padding gives scale 0 and right of it gives 1, both without
        // progressOffset. With width 220, paddings 10/10 and x = 120, scale = 110 / 200 = 0.55,
        // and a max of 100 gives 55 plus the offset.
        if (x < getPaddingLeft()) {
            scale = 0;
            doff = 0;
        } else if (x > width - getPaddingRight()) {
            scale = 1;
            doff = 0;
        } else {
            scale = (float) (x - getPaddingLeft()) / available;
            doff = progressOffset;
        }

        final int max = getMax();
        final int progress = Math.round(doff + scale * max);

        setBackgroundHotspot(touchX, touchY);
        if (thumb != null) {
            // MIN_VALUE keeps the thumb's current vertical bounds and moves it only horizontally.
            setThumbBounds(getWidth(), thumb, scale, Integer.MIN_VALUE);
        }

        if (listener != null) {
            // The listener hears the value before it is applied, and fromUser is true.
            listener.onProgressChanged(this, progress, true);
        }

        // Calls the superclass directly so the overridden setProgress does not report the same
        // change again with fromUser false.
        super.setProgress(progress);
    }

    private void setBackgroundHotspot(float x, float y) {
        Drawable background = getBackground();
        if (background != null) {
            DrawableCompat.setHotspot(background, x, y);
        }
    }

    public void setListener(NLSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference; requestLayout is needed because marker extents feed the
     * measured height.
     */
    public void setTimeMarkList(ArrayList<ProgressMarker> timeMarkList) {
        timeMarks = timeMarkList;
        requestLayout();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // This programmatic path recomputes the thumb bounds and reports fromUser false.
        super.setProgress(progress);
        updateThumbBounds(getWidth(), getHeight());
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    public void setThumb(Drawable thumb) {
        boolean needUpdate = false;
        if (this.thumb != null && thumb != this.thumb) {
            // Detaches the old thumb so its invalidations no longer reach this view.
            this.thumb.setCallback(null);
            needUpdate = true;
        }

        if (thumb != null) {
            thumb.setCallback(this);
            if (Build.VERSION.SDK_INT >= 23 && canResolveLayoutDirection()) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            // Overrides any offset set earlier; call setThumbOffset after setThumb to keep a
            // custom one.
            thumbOffset = thumb.getIntrinsicWidth() / 2;
            // this.thumb still refers to the old drawable here, so a relayout happens only when a
            // replacement has a different intrinsic size.
            if (needUpdate
                    && (thumb.getIntrinsicWidth() != this.thumb.getIntrinsicWidth() || thumb
                    .getIntrinsicHeight() != this.thumb
                    .getIntrinsicHeight())) {
                requestLayout();
            }
        }
        this.thumb = thumb;

        updateThumbTint();
        updateThumbBounds(getWidth(), getHeight());
        invalidate();

        if (needUpdate && thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
    }

    public void setKeyProgressIncrement(int increment) {
        // Negative increments are stored as their absolute value.
        keyProgressIncrement = increment < 0 ? -increment : increment;
    }

    public int getKeyProgressIncrement() {
        return keyProgressIncrement;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        updateThumbBounds(getWidth(), getHeight());
        invalidate();
        // The zero check prevents a division by zero. Max 1000 with increment 1 gives 1000 > 20,
        // so the increment becomes round(50) = 50; max 10 gives 10 and keeps the increment.
        if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    public Drawable getThumb() {
        return thumb;
    }

    public void setThumbTintList(ColorStateList tint) {
        thumbTintList = tint;
        hasThumbTint = true;
        updateThumbTint();
    }

    public ColorStateList getThumbTintList() {
        return thumbTintList;
    }

    public PorterDuff.Mode getThumbTintMode() {
        // Returns SRC_IN every time; no member sets a tint mode.
        return PorterDuff.Mode.SRC_IN;
    }

    public boolean shouldDelayPressedState() {
        // Walks up the ancestors and stops at the first parent that is not a ViewGroup.
        for (ViewParent parent = getParent(); parent != null && parent instanceof ViewGroup; parent = parent.getParent()) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
        }
        return false;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        // Only redraws; the thumb's left bound uses the new value the next time setThumbBounds
        // runs.
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    public void setIsUserSeekable(boolean isUserSeekable) {
        // Takes effect from the next touch event.
        this.isUserSeekable = isUserSeekable;
    }
}
