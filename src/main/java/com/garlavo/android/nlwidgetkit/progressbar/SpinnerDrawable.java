/*
 * Draws an indeterminate spinner as one stroked arc whose head and tail chase each other while the
 * canvas rotates. Each ring lasts DURATION ms. For every frame, draw takes the elapsed fraction of
 * the ring, sets the start, end and sweep offsets in ArcState from the values saved at the
 * previous ring's end, and draws the arc. When a ring completes, nextRing saves the state and
 * restarts the timer. While running, each draw invalidates itself to request the next frame; stop
 * zeroes the state.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

public class SpinnerDrawable extends Drawable implements Animatable {
    // Geometry of the spinner relative to a 48-unit square.
    private static final float GEOMETRY_SIZE = 48.0f;
    private static final float GEOMETRY_RADIUS = 18.0f;
    private static final float GEOMETRY_STROKE_WIDTH = 4.0f;
    // Fraction of a full turn that head and tail advance per ring.
    private static final float ARC_SPAN_FRACTION = 0.8f;

    /**
     * Number of rings in one full cycle.
     */
    private static final int RING_COUNT = 5;

    // Duration of one ring in milliseconds.
    private static final long DURATION = 1333;

    /**
     * The value of the color's alpha channel (0..256).
     */
    private int alpha = 255;
    /**
     * Holds the ring colour as given to setRingColor, before the drawable alpha is applied.
     */
    private int color;

    private final ArcState arcState = new ArcState();

    private boolean running;
    /**
     * A value of -1 means not yet started; elapsedFraction stamps it with the first frame's time.
     */
    private long startTime;
    /**
     * Index of ring currently drawn.
     */
    private int ringIndex;
    private float rotation;

    public SpinnerDrawable() {
        // color starts at 0, so this sets the paint fully transparent instead of Paint's default
        // opaque black until a ring colour is set.
        applyColor();
    }

    /**
     * Sets the ring color in 0xAARRGGBB format. Its alpha is scaled by the
     * drawable's alpha.
     */
    public void setRingColor(int ringColor) {
        if (color != ringColor) {
            color = ringColor;
            applyColor();
        }
    }

    /**
     * Sets the color based on the color and alpha.
     */
    private void applyColor() {
        // Example: a ring alpha of 0x42 (66) with drawable alpha 256, from setAlpha(255), gives
        // 66*256>>8 = 66. With setAlpha(128), stored as 129, it gives 66*129>>8 = 33. Shifting
        // left then unsigned-right by 8 keeps only the RGB bytes under the new alpha.
        int computedAlpha = color >>> 24;
        computedAlpha = computedAlpha * alpha >> 8;

        int computedColor = computedAlpha << 24 | (color << 8 >>> 8);
        if (computedColor != arcState.getColor()) {
            arcState.setColor(computedColor);
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        arcState.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // This is 0 when not running, so a stopped drawable draws the saved state without motion.
        final float startFraction = elapsedFraction();

        final float prevStartOffset = arcState.getPrevStart();
        final float prevEndOffset = arcState.getPrevEnd();
        final float prevSweep = arcState.getPrevSweep();

        // start: advances a quarter turn per ring
        final float startOffset = prevStartOffset + 0.25f * startFraction;
        arcState.setStartOffset(startOffset);

        // end: tail moves in the second half of the ring
        final float endOffset = TailInterpolator.INSTANCE.getInterpolation(startFraction) * ARC_SPAN_FRACTION + prevEndOffset;
        arcState.setEndOffset(endOffset);

        // sweep: head moves in the first half of the ring
        final float sweep = ((ARC_SPAN_FRACTION - arcState.getStrokeGap()) * HeadInterpolator.INSTANCE.getInterpolation(startFraction)) + prevSweep;
        // First ring: at fraction 0.5 the head has finished (sweep 0.8 minus the gap) and the tail
        // has not moved, so the arc spans about 288 degrees. At fraction 1 the tail has also
        // advanced 0.8, leaving the arc at about zero length.
        arcState.setSweep(sweep);

        // ringIndex cycles 0..4, so each ring adds 144 degrees. Ring 4 ends at 720, which lines up
        // with ring 0's start at 0, keeping the rotation continuous.
        rotation = 720.0f * (ringIndex + startFraction) / RING_COUNT;

        int saveCount = canvas.save();

        final Rect bounds = getBounds();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());

        final ArcState state = arcState;
        state.draw(canvas);

        canvas.restoreToCount(saveCount);

        // nextRing runs after the frame at fraction 1 is drawn, so the following frame begins a
        // new ring from the saved state.
        if (startFraction >= 1) {
            nextRing();
        }

        // Invalidating from draw requests another frame, which keeps the animation going until
        // stop clears running.
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps 0..255 onto 0..256 so that full alpha survives the >> 8 in applyColor.
        final int comp = (alpha >> 7);
        final int copy = alpha + comp;
        if (this.alpha != copy) {
            this.alpha = copy;
            applyColor();
        }
    }

    @Override
    public int getAlpha() {
        // This reports the combined alpha from the paint, not the value given to setAlpha. For
        // example, setAlpha(128) with an opaque ring gives 255*129>>8 = 128.
        return arcState.getColor() >>> 24;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        arcState.setColorFilter(cf);
    }

    @Override
    public ColorFilter getColorFilter() {
        return arcState.getColorFilter();
    }

    @Override
    public int getOpacity() {
        // Only the arc is painted, so most of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    //////////////////////////////////////////////////
    // Animatable.
    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        // Calls made while already running are ignored, so the current ring keeps its timing.
        // resetTimer defers the start time to the first frame.
        if (!running) {
            running = true;
            resetTimer();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        rotation = 0;
        // Zeroing both current and saved offsets makes the next start begin from the first ring's
        // shape; ringIndex is reset later by start.
        arcState.reset();
        invalidateSelf();
    }

    /**
     * @return current position of current animation in [0..1]
     */
    private float elapsedFraction() {
        if (!running) {
            return 0.0f;
        }
        final long now = AnimationUtils.currentAnimationTimeMillis();
        if (startTime == -1) {
            startTime = now;
        }
        // The fraction is clamped to [0,1], so a late frame reports 1 instead of overshooting; for
        // example, 1400 ms elapsed gives 1400/1333, clamped to 1.
        final float fraction = (now - startTime) / ((float) DURATION);
        return Math.max(Math.min(fraction, 1.0f), 0.0f);
    }

    private void resetTimer() {
        startTime = -1;
        ringIndex = 0;
    }

    private void nextRing() {
        final ArcState state = arcState;
        // Setting the end to the sweep gives the next ring a zero-length arc on its first frame,
        // because the drawn sweep angle is (sweep - end)*360. The saved offsets grow every ring
        // and are cleared only by stop.
        state.setEndOffset(state.getSweep());
        state.saveState();

        // The start time is stamped here, so the new ring's timing runs from this frame.
        startTime = AnimationUtils.currentAnimationTimeMillis();
        ringIndex = (ringIndex + 1) % RING_COUNT;
    }

    /**
     * Runs over the first half of a ring.
     */
    private static class HeadInterpolator extends AccelerateDecelerateInterpolator {
        public static final HeadInterpolator INSTANCE = new HeadInterpolator();

        @Override
        public float getInterpolation(float input) {
            // Input 0..0.5 maps to 0..1 and later inputs clamp to 1, so the head finishes at
            // mid-ring. At fraction 0.25 the eased value is 0.5.
            return super.getInterpolation(Math.min(1.0f, input * 2));
        }
    }

    /**
     * Runs over the second half of a ring.
     */
    private static class TailInterpolator extends AccelerateDecelerateInterpolator {
        public static final TailInterpolator INSTANCE = new TailInterpolator();

        @Override
        public float getInterpolation(float input) {
            // Inputs up to 0.5 map to 0, so the tail waits for the head and then eases over
            // 0.5..1.
            return super.getInterpolation(Math.max(0, (input - 0.5f) * 2));
        }
    }

    /**
     * Maintains state related to current arc.
     */
    private static class ArcState {
        private final Paint paint = new Paint();
        private final RectF bounds = new RectF();
        private float strokeGap;
        private float startOffset;
        private float endOffset;
        private float sweep;
        private float prevStart;
        private float prevEnd;
        private float prevSweep;

        public ArcState() {
            // The arc is an unfilled stroke, and square caps extend each end of it by half the
            // stroke width.
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        public void draw(Canvas canvas) {
            // Offsets are in turns, scaled by 360. The arc starts at (start + end) turns and
            // sweeps (sweep - end) turns, because the start offset cancels in the subtraction.
            float start = (startOffset + endOffset) * 360;
            float sweep2 = ((this.sweep + startOffset) * 360) - start;
            canvas.drawArc(bounds, start, sweep2, false, paint);
        }

        public void setBounds(Rect boundsInt) {
            final int w = boundsInt.width();
            final int h = boundsInt.height();
            // Sizing uses the shorter side. A 96×96 box gives stroke 96*4/48 = 8 and arc diameter
            // 96*18/48*2 = 72, inset by 12 on each side. A 120×96 box gets the same arc with a
            // horizontal inset of 24.
            final float radius = Math.min(w, h);
            if (radius > 0) {
                final float strokeWidth =
                        GEOMETRY_STROKE_WIDTH * radius / GEOMETRY_SIZE;
                final float arcWidth = radius * GEOMETRY_RADIUS / GEOMETRY_SIZE * 2.0f;
                final float trimOffsetWidth = (w - arcWidth) / 2.0f;
                final float trimOffsetHeight = (h - arcWidth) / 2.0f;

                // The stroke width divided by π times the diameter, passed through toRadians, is
                // subtracted from the head's advance in draw. For the 96 box this is 8/(π·72) ≈
                // 0.0354, which becomes about 0.00062.
                strokeGap = (float) Math.toRadians(strokeWidth / (Math.PI * arcWidth));
                paint.setStrokeWidth(strokeWidth);
                bounds.set(boundsInt.left + trimOffsetWidth, boundsInt.top + trimOffsetHeight,
                        boundsInt.right - trimOffsetWidth, boundsInt.bottom - trimOffsetHeight);
            } else {
                // A zero or negative shorter side leaves empty bounds and no stroke.
                strokeGap = 0;
                paint.setStrokeWidth(0);
                bounds.setEmpty();
            }
        }

        public void setColor(int c) {
            paint.setColor(c);
        }

        public int getColor() {
            return paint.getColor();
        }

        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        public ColorFilter getColorFilter() {
            return paint.getColorFilter();
        }

        public void setStartOffset(float so) {
            startOffset = so;
        }

        public void setEndOffset(float eo) {
            endOffset = eo;
        }

        public void setSweep(float s) {
            sweep = s;
        }

        public float getSweep() {
            return sweep;
        }

        public float getStrokeGap() {
            return strokeGap;
        }

        public float getPrevStart() {
            return prevStart;
        }

        public float getPrevEnd() {
            return prevEnd;
        }

        public float getPrevSweep() {
            return prevSweep;
        }

        public void saveState() {
            prevStart = startOffset;
            prevEnd = endOffset;
            prevSweep = sweep;
        }

        public void reset() {
            startOffset = prevStart = endOffset = prevEnd = sweep = prevSweep = 0;
        }
    }

}
