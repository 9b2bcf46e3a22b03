/*
 * ConstraintLayout that draws one foreground drawable over its children, placed by a gravity
 * inside either the whole view or the area inside its padding. Changes to the drawable, gravity,
 * layout or size only set boundsDirty. draw recomputes the drawable's bounds lazily on the next
 * frame after such a change, then paints it after the children. The remaining overrides keep the
 * drawable's state, hotspot, animation scheduling and callback in step with the view.
 */
package com.garlavo.speedway.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garlavo.speedway.R;

public class ForegroundConstraintLayout extends ConstraintLayout {
    private Drawable foreground;

    private final Rect overlayBounds = new Rect();
    private final Rect resolvedBounds = new Rect();

    private int foregroundGravity = Gravity.FILL;

    protected boolean foregroundInPadding = true;

    /**
     * Set by layout, size, foreground and gravity changes; draw recomputes the drawable bounds only while this is set,
     * then clears it.
     */
    boolean boundsDirty = false;

    public ForegroundConstraintLayout(Context context) {
        this(context, null);
    }

    public ForegroundConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Styled attributes are read by index from the ForegroundLinearLayout styleable: 0 is the
        // drawable, 1 the gravity and 2 the padding flag.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);

        // Assigned directly, so the START and TOP defaults in setForegroundGravity are not applied
        // to the styled value. It is read before setForeground runs, so setForeground sees the
        // styled gravity.
        foregroundGravity = array.getInt(1, foregroundGravity);

        final Drawable d = array.getDrawable(0);
        if (d != null) {
            setForeground(d);
        }

        // Defaults to true, which lays the foreground over the full view including its padding.
        foregroundInPadding = array.getBoolean(2, true);

        array.recycle();
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @param foregroundGravity See {@link Gravity}
     */
    @Override
    public void setForegroundGravity(int foregroundGravity) {
        // A missing horizontal or vertical part is filled in. For example, CENTER_HORIZONTAL alone
        // has no vertical bits, so it becomes CENTER_HORIZONTAL | TOP.
        if (this.foregroundGravity != foregroundGravity) {
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;
            boundsDirty = true;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting the foreground here lets its invalidation and animation scheduling reach this
        // view.
        return super.verifyDrawable(who) || (who == foreground);
    }

    @TargetApi(11)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in the layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        if (this.foreground != drawable) {
            // The old drawable is detached and unscheduled so it can no longer invalidate or
            // animate against this view.
            if (this.foreground != null) {
                this.foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;
            boundsDirty = true;

            if (drawable != null) {
                // ViewGroups skip their own drawing by default, so it must be turned on for draw
                // to paint the foreground. It is turned off again when the drawable is cleared.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns the drawable used as the foreground of this layout. The
     * foreground drawable, if non-null, is always drawn on top of the children.
     *
     * @return A Drawable or null if no foreground was set.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps a pending dirty flag set when a layout pass reports no change.
        boundsDirty |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsDirty = true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The children are drawn first, so the foreground ends up on top of them.
        super.draw(canvas);
        final Drawable foreground = this.foreground;
        if (foreground != null) {
            final Drawable selfForeground = foreground;
            if (boundsDirty) {
                boundsDirty = false;
                final Rect overlayBounds = this.overlayBounds;
                final Rect resolvedBounds = this.resolvedBounds;
                // Width and height come from the view's own edges, so the bounds are in local
                // coordinates starting at 0,0.
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (foregroundInPadding) {
                    overlayBounds.set(0, 0, w, h);
                } else {
                    overlayBounds.set(getPaddingLeft(), getPaddingTop(),
                            w - getPaddingRight(), h - getPaddingBottom());
                }

                // Example: with w=200, h=100, padding 10 on all sides and foregroundInPadding
                // false, the container is (10,10,190,90). FILL resolves to that whole rectangle,
                // while TOP|START with a 24x24 drawable resolves to (10,10,34,34).
                Gravity.apply(foregroundGravity, selfForeground.getIntrinsicWidth(),
                        selfForeground.getIntrinsicHeight(), overlayBounds, resolvedBounds);
                selfForeground.setBounds(resolvedBounds);
            }
            selfForeground.draw(canvas);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        // Passing the touch point lets ripple-style foregrounds start from where the user touched.
        // setHotspot is a Lollipop API, hence the TargetApi annotation.
        super.drawableHotspotChanged(x, y);
        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }
}
