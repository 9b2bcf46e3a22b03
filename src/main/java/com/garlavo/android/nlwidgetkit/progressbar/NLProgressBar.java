/*
 * Shows an indeterminate ProgressBar drawn by a SpinnerDrawable, coloured from android:color, with
 * nlProgressBarStyle as the default style attribute. The drawable is created before attributes are
 * read because setColor writes straight into it. onStyleApplied runs last as a hook for
 * subclasses.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garlavo.android.nlwidgetkit.AppResources;

public class NLProgressBar extends ProgressBar {

    private SpinnerDrawable drawable;

    public NLProgressBar(Context context) {
        this(context, null);
    }

    public NLProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.Attr.nlProgressBarStyle);
    }

    public NLProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDrawable(context, attrs, defStyleAttr);
    }

    private void initDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        drawable = new SpinnerDrawable();
        setIndeterminateDrawable(drawable);

        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NLProgressBar,
                defStyleAttr, 0);
        // With no colour in XML or style, the ring uses 0x42000000, which is black with alpha
        // 0x42.
        setColor(a.getColor(AppResources.Styleable.NLProgressBar_android_color, 0x42000000));
        a.recycle();

        onStyleApplied();
    }

    /**
     * This is called from the constructor, so in a subclass it runs before that subclass's own
     * field initializers.
     */
    protected void onStyleApplied() { }

    public void setColor(int color) {
        drawable.setRingColor(color);
    }
}
