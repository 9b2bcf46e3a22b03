/*
 * Draws a horizontal row of round page-indicator dots centered in the view, one per page. The dot
 * at the current page is painted in the marked colors and the rest in the unmarked colors. Colors,
 * dot size and spacing come from XML attributes in initAttributes. Callers set the page count with
 * setTotalPage and move the highlight with setCurrentPage, which redraws on a real change. onDraw
 * works out the layout again from the view's drawing rect on every pass.
 */
package com.garlavo.android.nlwidgetkit.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.nlwidgetkit.AppResources;

/**
 * {@link NLPagerDotsView} is to show the page indicator of {@link NLViewPager}.
 * It holds two parameters and you need set them.
 *
 * you should record the current page and total page.
 */
public class NLPagerDotsView extends View {

    /**
     * Number of dots drawn; at zero the loop in onDraw does not run and nothing is painted.
     */
    private int totalPage;
    private Paint paint;
    /**
     * Index of the highlighted dot; starts at 0 and is kept below totalPage by setTotalPage and
     * setCurrentPage.
     */
    private int currentPage;

    /**
     * A value of zero for any of these four colors makes onDraw skip that fill or ring; they stay
     * zero unless the matching attribute is set, so a view built without attributes paints
     * nothing.
     */
    private int markedColor, unmarkedColor;
    private int borderMarkedColor, borderUnmarkedColor;
    /**
     * The XML values pass through getDimensionPixelSize, but these defaults are raw pixels with no
     * density scaling.
     */
    private int dotSize = 10;
    private int dotSpaceHorizontal = 12;

    public NLPagerDotsView(Context context) {
        super(context);
        initAttributes(null);
    }

    public NLPagerDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * The paint is created before the null check so a view built in code can still draw; each
     * attribute overrides its field only when present, so absent ones keep their defaults.
     */
    private void initAttributes(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.NLPagerDotsView);
        if (a.hasValue(AppResources.Styleable.NLPagerDotsView_colorMarked)) {
            markedColor = a.getColor(AppResources.Styleable.NLPagerDotsView_colorMarked, 0);
        }
        if (a.hasValue(AppResources.Styleable.NLPagerDotsView_borderColorMarked)) {
            borderMarkedColor = a.getColor(AppResources.Styleable.NLPagerDotsView_borderColorMarked, 0);
        }
        if (a.hasValue(AppResources.Styleable.NLPagerDotsView_colorUnmarked)) {
            unmarkedColor = a.getColor(AppResources.Styleable.NLPagerDotsView_colorUnmarked, 0);
        }
        if (a.hasValue(AppResources.Styleable.NLPagerDotsView_borderColorUnmarked)) {
            borderUnmarkedColor = a.getColor(AppResources.Styleable.NLPagerDotsView_borderColorUnmarked, 0);
        }
        if (a.hasValue(AppResources.Styleable.NLPagerDotsView_dotSize)) {
            dotSize = a.getDimensionPixelSize(AppResources.Styleable.NLPagerDotsView_dotSize, 10);
        }
        if (a.hasValue(AppResources.Styleable.NLPagerDotsView_dotSpaceHorizontal)) {
            dotSpaceHorizontal = a.getDimensionPixelSize(AppResources.Styleable.NLPagerDotsView_dotSpaceHorizontal, 12);
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    /**
     * Pulls the current page back when the count shrinks, e.g. current 4 with a new total of 3
     * gives 2; this method does not call invalidate itself.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        if (this.currentPage >= this.totalPage) {
            this.currentPage = this.totalPage - 1;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Ignores indices outside 0..totalPage-1 and repeats of the current value, so a redraw is
     * requested only on a real change; call setTotalPage first, or every index is rejected.
     */
    public void setCurrentPage(int currentPage) {
        if (currentPage < 0 || currentPage >= totalPage || this.currentPage == currentPage) {
            return;
        }
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        getDrawingRect(rect);
        // Left edge that centers the whole row: with width 200, 3 pages, dotSize 10 and spacing 12
        // the row is 3*10+2*12=54 wide, so l=(200-54)/2=73.
        int l = (rect.width() - (totalPage * dotSize + (totalPage - 1) * dotSpaceHorizontal)) / 2;
        int t = (rect.height() - dotSize) / 2;
        for (int i = 0; i < totalPage; i++) {
            Rect dot = new Rect();
            dot.left = l;
            dot.top = t;
            dot.right = l + dotSize;
            dot.bottom = t + dotSize;
            // The integer division happens before widening to float, so an odd dotSize of 11 gives
            // a radius of 5 and a center offset of 5.
            float cx = l + dotSize / 2, cy = t + dotSize / 2, radius = dotSize / 2;
            if (i == currentPage) {
                if (borderMarkedColor != 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(borderMarkedColor);
                    paint.setStrokeWidth(1);
                    // A 1-pixel stroke is centered on its path, so radius+0.5 places the ring
                    // between radius and radius+1, just outside the fill drawn next.
                    canvas.drawCircle(cx, cy, radius + 0.5f, paint);
                }
                if (markedColor != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(markedColor);
                    canvas.drawCircle(cx, cy, radius, paint);
                }
            } else {
                if (borderUnmarkedColor != 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(borderUnmarkedColor);
                    paint.setStrokeWidth(1);
                    canvas.drawCircle(cx, cy, radius + 0.5f, paint);
                }
                if (unmarkedColor != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(unmarkedColor);
                    canvas.drawCircle(cx, cy, radius, paint);
                }
            }
            // Moves to the next dot's left edge: one dot width plus the gap.
            l = l + dotSize + dotSpaceHorizontal;
        }
    }
}
