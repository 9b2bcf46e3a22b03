/*
 * Popup that gives feedback during a gesture, either as a progress value or as a time seek. The
 * ids of its child views come from layout attributes in init and are resolved in onFinishInflate,
 * so a missing attribute leaves that view null and its update is skipped. showProgress and
 * showTime refresh the contents on every call but open the popup only when it is not already
 * showing. An optional GestureStrategy decides how the checkable child reflects each value.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.ControllerLayout.TimeTextFormatter;

public class CommonGesturePopupLayout
        extends CommonPopupLayout
{
    private int checkableParentId;
    private int seekBarId;
    private int scrollPositionId;
    private int currentPositionId;

    private GestureStrategy gestureStrategy;
    private Checkable checkable;
    private ProgressBar seekBar;
    private TextView scrollPositionView;
    private TextView currentPositionView;
    private TimeTextFormatter timeFormatter;

    public CommonGesturePopupLayout(Context context)
    {
        super(context);
        init(context,null);
    }

    public CommonGesturePopupLayout(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        init(context,attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        seekBar = (ProgressBar)findViewById(seekBarId);
        scrollPositionView = (TextView)findViewById(scrollPositionId);
        currentPositionView = (TextView)findViewById(currentPositionId);

        // The view with this id must implement Checkable; a missing id gives null, which is passed
        // on to the strategy.
        checkable = (Checkable)findViewById(checkableParentId);
    }

    public void setGestureStrategy(GestureStrategy strategy)
    {
        this.gestureStrategy = strategy;
    }

    public void showProgress(View anchor,float progress)
    {
        setProgress(progress);
        if(!isShowing())
            useTargetRect().show(anchor);
    }

    public void showTime(View anchor,long position,long duration,boolean forward)
    {
        updateTime(position,duration,forward);
        if(!isShowing())
            useTargetRect().show(anchor);
    }

    private void init(Context context,AttributeSet attrs)
    {
        timeFormatter = new DefaultTimeFormatter(context);
        if(attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout,0,0);
            checkableParentId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCheckableParentId,-1);
            seekBarId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureSeekBarId,-1);
            scrollPositionId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureScrollPositionId,-1);
            currentPositionId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCurrentPositionId,-1);
            typedArray.recycle();
        }
        else
        {
            // -1 is View.NO_ID, for which findViewById returns null.
            scrollPositionId = currentPositionId = seekBarId = checkableParentId = -1;
        }
    }

    private void setProgress(float percentage)
    {
        // percentage is a fraction of the seek bar's maximum; example: max 100 and 0.35 give 35.
        // Without a seek bar the strategy gets the fraction truncated, which is 0 for 0.35.
        int position = (int)percentage;
        if(seekBar != null)
        {
            position = (int)(seekBar.getMax() * percentage);
            seekBar.setProgress(position);
        }
        if(gestureStrategy != null)
            gestureStrategy.onProgressChanged(checkable,position);
    }

    private void updateTime(long position,long duration,boolean forward)
    {
        if(gestureStrategy != null)
        {
            gestureStrategy.onTimeChanged(checkable, position, duration);
        }

        if(scrollPositionView != null)
        {
            long scrollPosition = position;
            // When forward, the position is shown negated and the formatter is told the direction.
            if(forward)
                scrollPosition = -scrollPosition;
            scrollPositionView.setText(timeFormatter.formatDuration(scrollPosition, forward));
        }

        if(currentPositionView != null)
        {
            // The second label shows duration, or 0 while moving forward.
            long currentPosition = duration;
            if(forward)
                currentPosition = 0;
            currentPositionView.setText(timeFormatter.formatDuration(currentPosition,false));
        }
    }

    public static class CheckableGestureStrategy implements GestureStrategy
    {
        @Override
        public void onProgressChanged(Checkable checkable,int position)
        {
            // Needs a checkable child. It is checked for any progress above 0, or, for time, once
            // position reaches duration.
            checkable.setChecked(position > 0);
        }

        @Override
        public void onTimeChanged(Checkable checkable,long position,long duration)
        {
            checkable.setChecked(position >= duration);
        }
    }

    /**
     * Called from setProgress with the scaled position and from updateTime with the raw time
     * values.
     */
    public interface GestureStrategy
    {
        void onProgressChanged(Checkable checkable,int position);

        void onTimeChanged(Checkable checkable,long position,long duration);
    }
}
