/*
 * TextView that always renders italic: each setTypeface call on this view, including the ones in
 * its constructors, goes through applyStyle with ITALIC whatever style is passed. applyStyle picks
 * the typeface variant for that style and fakes whatever the chosen font cannot supply.
 */
package com.garlavo.android.nlwidgetkit.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ItalicTextView extends TextView {
    public ItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(null, Typeface.ITALIC);
    }

    public ItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(null, Typeface.ITALIC);
    }

    @Override
    public void setTypeface(Typeface tf) {
        applyStyle(tf, Typeface.ITALIC);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The requested style is dropped; only ITALIC is applied.
        applyStyle(tf, Typeface.ITALIC);
    }

    private void applyStyle(Typeface tf, int style) {
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            applyTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // These are the style bits the typeface lacks; e.g. a family with no italic face
            // returns a typeface without ITALIC, so need is ITALIC and the text is skewed instead.
            int need = style & ~typefaceStyle;
            getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
            getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            getPaint().setFakeBoldText(false);
            getPaint().setTextSkewX(0);
            applyTypeface(tf);
        }
    }

    private void applyTypeface(Typeface tf) {
        if (getPaint().getTypeface() != tf) {
            getPaint().setTypeface(tf);
            // cause the text to be re-measured
            float scaleX = getTextScaleX();
            // Moving the scale away and back makes the TextView see a real change; setting the
            // same scale alone would not.
            setTextScaleX(scaleX - 0.1f);
            setTextScaleX(scaleX);
        }
    }
}
