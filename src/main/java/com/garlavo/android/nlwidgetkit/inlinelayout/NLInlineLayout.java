/*
 * A FrameLayout that hosts one content view and places it either over an anchor view, matching the
 * anchor's size and on-screen offset, or in a mini box near the lower-right corner. Its state is
 * the inline flag, the current anchor and an animating flag. show and positionAtAnchor place the
 * content at the anchor, and moveToCorner places it in the corner. animateToAnchor and
 * animateToCorner tween the live layout params for 240 ms, then call show or moveToCorner to
 * settle the final state. Subclasses supply full-screen handling and the id of the movable frame.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.AppResources;
import com.garlavo.android.nlwidgetkit.layout.NLMovableFrameLayout;

public abstract class NLInlineLayout extends FrameLayout {

    /**
     * The single direct child, captured in addView and hidden on insertion; most methods use it
     * without a null check, so a child must have been added first.
     */
    protected View contentView;

    /**
     * Looked up in onFinishInflate; stays null if the id isn't found or the view isn't inflated,
     * and each use checks for null.
     */
    protected NLMovableFrameLayout movableLayout;

    /**
     * Pixel size of the content in the corner, read in initAttributes.
     */
    protected int miniWidth;

    protected int miniHeight;

    /**
     * True only after moveToCorner; reset clears it.
     */
    protected boolean inline = false;

    /**
     * The view the content is pinned over; reset clears it, so moveToCorner and hideContent drop
     * it.
     */
    private View anchor;

    protected abstract int getMovableFrameLayoutId();

    public NLInlineLayout(Context context) {
        super(context);
        // With null attrs, the lookup falls back to the theme and then to the dimension-resource
        // defaults.
        initAttributes(context, null, 0);
    }

    public NLInlineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NLInlineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * defStyleRes goes only to the superclass; initAttributes always reads with defStyleRes 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLInlineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Attributes that are not set fall back to the video_floating dimension resources. Recycling
     * releases the TypedArray after both reads.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.NLInlineLayout, defStyle, 0);
        miniHeight = typedArray.getDimensionPixelOffset(AppResources.Styleable.NLInlineLayout_miniContentHeight, getResources().getDimensionPixelOffset(AppResources.dimen.video_floating_height));
        miniWidth = typedArray.getDimensionPixelOffset(AppResources.Styleable.NLInlineLayout_miniContentWidth, getResources().getDimensionPixelOffset(AppResources.dimen.video_floating_width));
        typedArray.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup routes its other addView overloads here, so any second child throws.
        if (getChildCount() > 0) {
            throw new IllegalStateException("NLInlineLayout can host only one direct child");
        }
        super.addView(child, index, params);
        this.contentView = child;
        // The content starts GONE until positionAtAnchor makes it visible.
        this.contentView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches the whole subtree, so the movable frame may sit inside the
        // content.
        movableLayout = (NLMovableFrameLayout) findViewById(getMovableFrameLayoutId());
    }

    public void setAnchor(View view) {
        anchor = view;
    }

    public View getAnchor() {
        return anchor;
    }

    /**
     * Leaves corner mode before storing the new anchor, then pins the content there and sets the
     * movable frame to not movable.
     */
    public void show(View anchor) {
        reset();
        this.anchor = anchor;
        positionAtAnchor();
        if (movableLayout != null) {
            movableLayout.setMovable(false);
        }
    }

    /**
     * Runs only in corner mode while no tween is active. Negative offsets are clamped to 0 for the
     * tween target (a top offset of -40 becomes 0), but show on completion uses the unclamped
     * offset.
     */
    public void animateToAnchor(final View anchor) {

        if (!isInline() || animating)
            return;
        // Copies, so that start and end stay fixed while the evaluator mutates the live params.
        FrameLayout.LayoutParams startLP = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) contentView.getLayoutParams());
        FrameLayout.LayoutParams endLP = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) contentView.getLayoutParams());
        int[] offset = getOffsetFrom(anchor);
        endLP.gravity = Gravity.TOP | Gravity.LEFT;
        endLP.width = anchor.getWidth();
        endLP.height = anchor.getHeight();
        endLP.leftMargin = offset[0] < 0 ? 0 : offset[0];
        endLP.topMargin = offset[1] < 0 ? 0 : offset[1];
        ValueAnimator interpolator = ValueAnimator.ofObject(new TypeEvaluator<FrameLayout.LayoutParams>() {
            @Override
            public FrameLayout.LayoutParams evaluate(float fraction, FrameLayout.LayoutParams startValue, FrameLayout.LayoutParams endValue) {
                return interpolate(fraction, startValue, endValue);
            }

            // Writes into the content's own LayoutParams instance instead of a new one. Both
            // margin branches compute start + (end - start) * fraction; for example, leftMargin
            // 600 to 0 at fraction 0.5 gives 300.
            public FrameLayout.LayoutParams interpolate(float fraction, FrameLayout.LayoutParams startValue, FrameLayout.LayoutParams endValue) {

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                lp.width = (int) (startValue.width + (endValue.width - startValue.width) * fraction);
                lp.height = (int) (startValue.height + (endValue.height - startValue.height) * fraction);
                if (endValue.leftMargin > startValue.leftMargin) {
                    lp.leftMargin = (int) (startValue.leftMargin + (endValue.leftMargin - startValue.leftMargin) * fraction);
                } else {
                    lp.leftMargin = (int) (startValue.leftMargin - (startValue.leftMargin - endValue.leftMargin) * fraction);
                }
                if (endValue.topMargin > startValue.topMargin) {
                    lp.topMargin = (int) (startValue.topMargin + (endValue.topMargin - startValue.topMargin) * fraction);
                } else {
                    lp.topMargin = (int) (startValue.topMargin - (startValue.topMargin - endValue.topMargin) * fraction);
                }
                return lp;
            }
        }, startLP, endLP);
        // Both directions use the same 240 ms duration.
        interpolator.setDuration(240);
        interpolator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animation.getAnimatedValue();
                // Setting the params each frame requests a new layout.
                contentView.setLayoutParams(layoutParams);
            }
        });
        interpolator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While set, both animate methods refuse to start another tween.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Settles the final state: clears inline, snaps to the exact anchor offset and
                // sets the frame to not movable.
                show(anchor);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling only clears the flag; the params stay mid-tween and inline keeps its
                // value.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        interpolator.start();
    }

    /**
     * Does nothing unless an anchor is set and is not GONE. It changes neither inline nor the
     * movable frame, so scroll callbacks can call it repeatedly to keep the content over the
     * anchor.
     */
    public void positionAtAnchor() {
        if (anchor != null && anchor.getVisibility() != View.GONE) {
            contentView.setVisibility(VISIBLE);
            int[] offset = getOffsetFrom(anchor);
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams1.width = anchor.getWidth();
            layoutParams1.height = anchor.getHeight();
            layoutParams1.leftMargin = offset[0];
            layoutParams1.topMargin = offset[1];
            contentView.setLayoutParams(layoutParams1);
        }
    }

    /**
     * True from the start of either tween until its end or cancel.
     */
    private boolean animating = false;

    /**
     * Because reset clears the anchor, the content follows no anchor until show is called again.
     */
    public void moveToCorner() {
        reset();
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams1.width = miniWidth;
        layoutParams1.height = miniHeight;
        layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
        // Sits 20 px in from the right edge, based on the measured width. For example, width 1080
        // and miniWidth 480 give leftMargin 580.
        layoutParams1.leftMargin = getMeasuredWidth() - miniWidth - 20;
        // Sits 20 px plus inline_video_bottom_margin up from the bottom, based on the measured
        // height.
        layoutParams1.topMargin = getMeasuredHeight() - miniHeight - getResources().getDimensionPixelOffset(AppResources.dimen.inline_video_bottom_margin) - 20;
        contentView.setLayoutParams(layoutParams1);
        // Marks corner mode and enables moving on the movable frame.
        inline = true;
        if (movableLayout != null) {
            movableLayout.setMovable(true);
        }
    }

    /**
     * Runs only in anchor mode while no tween is active; its end callback calls moveToCorner.
     */
    public void animateToCorner() {
        if (isInline() || animating)
            return;
        FrameLayout.LayoutParams startLP = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) contentView.getLayoutParams());
        // The start keeps the current size but has zero margins, so the tween begins from this
        // layout's top-left corner.
        startLP.topMargin = 0;
        startLP.leftMargin = 0;
        FrameLayout.LayoutParams endLP = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) contentView.getLayoutParams());
        endLP.width = miniWidth;
        endLP.height = miniHeight;
        endLP.gravity = Gravity.TOP | Gravity.LEFT;
        endLP.leftMargin = getMeasuredWidth() - miniWidth - 20;
        endLP.topMargin = getMeasuredHeight() - miniHeight - getResources().getDimensionPixelOffset(AppResources.dimen.inline_video_bottom_margin) - 20;

        ValueAnimator interpolator = ValueAnimator.ofObject(new TypeEvaluator<FrameLayout.LayoutParams>() {
            @Override
            public FrameLayout.LayoutParams evaluate(float fraction, FrameLayout.LayoutParams startValue, FrameLayout.LayoutParams endValue) {
                return interpolate(fraction, startValue, endValue);
            }

            public FrameLayout.LayoutParams interpolate(float fraction, FrameLayout.LayoutParams startValue, FrameLayout.LayoutParams endValue) {
                // Same interpolation as animateToAnchor: width shrinks as start - (start - end) *
                // fraction, and the live params object is mutated and returned.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                lp.width = (int) (startValue.width - (startValue.width - endValue.width) * fraction);
                lp.height = (int) (startValue.height - (startValue.height - endValue.height) * fraction);
                if (endValue.leftMargin > startValue.leftMargin) {
                    lp.leftMargin = (int) (startValue.leftMargin + (endValue.leftMargin - startValue.leftMargin) * fraction);
                } else {
                    lp.leftMargin = (int) (startValue.leftMargin - (startValue.leftMargin - endValue.leftMargin) * fraction);
                }
                if (endValue.topMargin > startValue.topMargin) {
                    lp.topMargin = (int) (startValue.topMargin + (endValue.topMargin - startValue.topMargin) * fraction);
                } else {
                    lp.topMargin = (int) (startValue.topMargin - (startValue.topMargin - endValue.topMargin) * fraction);
                }
                return lp;
            }
        }, startLP, endLP);
        interpolator.setDuration(240);
        interpolator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animation.getAnimatedValue();
                contentView.setLayoutParams(layoutParams);
            }
        });
        interpolator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Applies the exact corner params and sets inline to true.
                moveToCorner();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        interpolator.start();
    }

    /**
     * Also leaves corner mode with no anchor, so positionAtAnchor does nothing until show or
     * setAnchor supplies one.
     */
    public void hideContent() {
        contentView.setVisibility(View.GONE);
        reset();
    }


    public boolean isContentVisible() {
        // INVISIBLE counts as not visible.
        return contentView.getVisibility() == View.VISIBLE;
    }

    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public boolean isInline() {
        return inline;
    }

    /**
     * @return true if this view is in full screen mode
     */
    public abstract boolean isFullScreen();

    /**
     * Sets whether this view is shown in full-screen mode.
     *
     * @param full true to enter full screen, false to exit.
     */
    public abstract void setFullScreen(boolean full);

    /**
     * Clears only the mode and the anchor; the content's params and visibility stay as they are.
     */
    private void reset() {
        inline = false;
        anchor = null;
    }

    /**
     * Subtracts this layout's screen position from the anchor's. For example, an anchor at (0,
     * 400) and this layout at (0, 200) give (0, 200); the result is negative when the anchor lies
     * above or to the left.
     */
    protected int[] getOffsetFrom(View anchor) {

        int[] anchor2 = new int[2];
        anchor.getLocationOnScreen(anchor2);

        int[] thisV = new int[2];
        getLocationOnScreen(thisV);
        return new int[]{anchor2[0] - thisV[0], anchor2[1] - thisV[1]};
    }

}
