package com.garlavo.media.control.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dummy View
 *
 */
public class Space extends View {
    /**
     * Constructor used for inflation from XML; there is no single-argument constructor.
     */
    public Space(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Space(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starts hidden unless the layout already asked for INVISIBLE or GONE, so the view keeps
        // its layout space.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE is turned into INVISIBLE, so the view can take space or be GONE but never draws.
        if (visibility == View.VISIBLE) {
            visibility = View.INVISIBLE;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = measureDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Determines one dimension (width or height) of this view
     *
     * @param defaultSize A sensible default for the size if no measurement is requested.
     * @param measureSpec A measureSpec packed into an int
     * @return The size of the view, honoring constraints from measureSpec
     */
    private static int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // UNSPECIFIED keeps the default. For example, AT_MOST 100 with a minimum of 40 gives 40.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Take the minimum of the spec size and what we want to take
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }
}
