/*
 * Builds a swipeable row from two layout resources named in XML attributes. The options layout is
 * inflated straight into this frame, and the content layout is inflated into an OverlayContentView
 * stacked above it. On each layout pass the options are pinned to the right edge, and their
 * measured width becomes the content view's scroll threshold, so dragging the content left
 * uncovers exactly the options. A drag callback set here is passed on to the content view.
 */
package com.garlavo.android.nlwidgetkit.layout.swipeitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.AppResources;

/**
 * A view which displays an options view when the user swipes the item to the left.
 */
public class NLSwipeItem extends FrameLayout {

    private OverlayContentView contentView;

    private View optionsView;

    public NLSwipeItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setup(attrs);
    }

    public NLSwipeItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setup(attrs);
    }

    /**
     * When attrs is null, or an attribute resolves to resource id 0, the matching view stays null,
     * and later layout and callback calls skip it.
     */
    private void readAttributes(final AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                AppResources.Styleable.NLSwipeItem);

        if (typedArray.hasValue(AppResources.Styleable.NLSwipeItem_contentResId)) {
            int resourceId = typedArray.getResourceId(
                    AppResources.Styleable.NLSwipeItem_contentResId, 0);
            if (resourceId != 0) {
                contentView = new OverlayContentView(this.getContext());
                contentView.addLayout(resourceId);
            }
        }

        if (typedArray.hasValue(AppResources.Styleable.NLSwipeItem_optionsResId)) {
            int resourceId = typedArray.getResourceId(
                    AppResources.Styleable.NLSwipeItem_optionsResId, 0);
            if (resourceId != 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflating against this parent without attaching gives the view FrameLayout
                // layout params; setup adds it afterwards.
                optionsView = inflater.inflate(resourceId, this, false);
            }
        }

        typedArray.recycle();
    }

    private void setup(AttributeSet attrs) {
        readAttributes(attrs);

        // The options go in first, so the content view, added last, sits above them in FrameLayout
        // drawing order and covers them until it is dragged.
        if (optionsView != null) {
            addView(optionsView);
        }

        if (contentView != null) {
            addView(contentView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        onInflateComplete();
    }

    /**
     * Empty hook for subclasses, called once XML inflation of this view's children has finished.
     */
    protected void onInflateComplete() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Pins the options to the right edge in local coordinates: a 400 px wide item with 120 px
        // wide options places them at x 280 to 400, full height.
        if (optionsView != null) {
            optionsView.layout((right - left) - optionsView.getMeasuredWidth(), 0, right - left,
                    bottom - top);
        }

        // Refreshed on every layout so the drag limit follows the options' current measured width.
        if (contentView != null && optionsView != null) {
            contentView.setScrollThreshold(optionsView.getMeasuredWidth());
        }
    }

    public void setOnItemDraggedCallback(OverlayContentView.DragCallback dragCallback) {
        if (contentView != null) {
            contentView.setOnItemDraggedCallback(dragCallback);
        }
    }
}
