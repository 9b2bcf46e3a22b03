/*
 * TextSwitcher that builds its own child TextViews and animates text changes as a vertical slide.
 * A layout id from XML chooses how the children look. setAnimation both installs this object as
 * the view factory and sets the slide timing, so it has to run before text is set or read.
 */
package com.garlavo.android.nlwidgetkit.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garlavo.android.nlwidgetkit.R;

public class NLTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * -1 means no textViewLayoutId was given, so makeView builds a default TextView.
     */
    private int layoutId = -1;

    public NLTextSwitcher(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NLTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // Retrieve the values from the XML
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.NLTextSwitcher, 0, 0);
            if (a.hasValue(R.styleable.NLTextSwitcher_textViewLayoutId)) {
                layoutId = a.getResourceId(R.styleable.NLTextSwitcher_textViewLayoutId, -1);
            }
            a.recycle();
        }
    }

    @Override
    public View makeView() {
        TextView view;
        // Default child: centered single line, 15px padding, white 16sp text on black.
        if (layoutId == -1) {
            view = new TextView(getContext());

            view.setGravity(Gravity.CENTER);
            view.setMaxLines(1);
            view.setPadding(15, 15, 15, 15);
            view.setTextColor(Color.WHITE);
            view.setTextSize(16);
            view.setBackgroundColor(Color.BLACK);
        } else {
            // attachToRoot is false because the switcher adds each view the factory returns
            // itself; the parent still supplies the layout params.
            view = (TextView) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        }
        return view;
    }

    public CharSequence getCurrentText() {
        // Relies on every child being a TextView, which makeView guarantees.
        return ((TextView)getCurrentView()).getText();
    }

    public void setAnimation(long interval) {
        setFactory(this);
        // New text slides in from 120px below and old text leaves 120px upward, each over interval
        // ms, so a transition can span one timer tick.
        Animation inAnim = new TranslateAnimation(0, 0, 120, 0);
        inAnim.setDuration(interval);
        inAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        Animation outAnim = new TranslateAnimation(0, 0, 0, -120);
        outAnim.setDuration(interval);
        outAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        setInAnimation(inAnim);
        setOutAnimation(outAnim);
    }
}
