/*
 * Turns an image button into an on/off switch for closed captions. The player drives it through
 * showClosedCaption, selectClosedCaption and finishSelecting, which all end in updateState. That
 * method stores whether the switch is active and the caption level, and marks the button checked
 * when the level is above 0. A click while active flips the level between 0 and 1, reports it to
 * the caption listener and updates the state, then passes the click on to any listener set from
 * outside. Without a drawable from the layout, a two-level image with an inactive and an active
 * tint is built.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.R;
import com.garlavo.media.control.ControllerLayout;
import com.garlavo.media.control.ControllerLayout.ClosedCaptionSelector;
import com.garlavo.media.control.ControllerLayout.ClosedCaptionSelector.OnClosedCaptionSelectedListener;
import com.garlavo.media.control.ControllerLayout.Selector.OnSelectorChangeListener;

@SuppressLint("AppCompatCustomView")
public class CommonClosedCaptionSwitchSelector
        extends ImageButton
        implements ClosedCaptionSelector
{
    /**
     * While false, clicks still reach the outside listener but never change captions.
     */
    private boolean active;
    private OnClosedCaptionSelectedListener closedCaptionListener;
    private int level;
    private OnClickListener clickListener;

    /**
     * Installed once with super.setOnClickListener; the overridden setOnClickListener only stores
     * the outside listener, so this handler is never replaced.
     */
    private final OnClickListener clickHandler = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(active)
            {
                OnClosedCaptionSelectedListener listener = closedCaptionListener;
                if(listener != null)
                {
                    // Toggle between off (0) and on (1)
                    int targetLevel = 0;
                    // Example: level 0 becomes 1, while any level above 0, such as 3, becomes 0.
                    if(!isLevelActive())
                        targetLevel = 1;
                    listener.onClosedCaptionSelected(targetLevel);
                    updateState(true,targetLevel);
                }
            }
            if(clickListener != null)
                clickListener.onClick(view);
        }
    };

    public CommonClosedCaptionSwitchSelector(Context context)
    {
        super(context);
        initialize(context,null);
    }

    public CommonClosedCaptionSwitchSelector(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initialize(context,attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener listener)
    {

    }

    @Override
    public void setOnClosedCaptionChangeListener(OnClosedCaptionSelectedListener listener)
    {
        closedCaptionListener = listener;
    }

    @Override
    public void finishSelecting()
    {
        // Deactivates the switch but keeps the level, so the checked look stays as it was.
        updateState(false, level);
    }

    @Override
    public void showClosedCaption(int id)
    {
        updateState(true,id);
    }

    @Override
    public void selectClosedCaption(int id)
    {
        updateState(active,id);
    }

    protected void updateState(boolean active,int level)
    {
        this.active = active;
        this.level = level;
        ControllerLayout.setChecked(this, isLevelActive());
    }

    protected boolean isLevelActive()
    {
        return level > 0;
    }

    private void initialize(Context context, AttributeSet attrs)
    {
        super.setOnClickListener(clickHandler);

        // Reads colorControlActivated for the active tint, falling back to the fixed ARGB color
        // when it is not defined.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,new int[]{R.attr.colorControlActivated});
        Drawable drawable = getDrawable();
        // A drawable given in the layout is kept; the default image is built only when none is
        // set.
        if(drawable == null)
            setupDrawable(context,typedArray.getColor(0,0xFFE6003E));
        typedArray.recycle();
    }

    private void setupDrawable(Context context,int activeColor)
    {
        LevelListDrawable levelDrawable = new LevelListDrawable();

        Drawable inactiveDrawable = StateDrawableUtil.tintDrawable(ContextCompat.getDrawable(context,R.drawable.m_closed_caption_switch),
                AppCompatResources.getColorStateList(context,R.color.m_closed_caption_switch_tint_colors));
        // Only levels 0 and 1 have an image, one per tint.
        levelDrawable.addLevel(0,0,inactiveDrawable);

        Drawable activeDrawable = StateDrawableUtil.tintDrawable(ContextCompat.getDrawable(context,R.drawable.m_closed_caption_switch),
                createTintList(context,activeColor));
        levelDrawable.addLevel(1,1,activeDrawable);

        setImageDrawable(levelDrawable);
    }

    private ColorStateList createTintList(Context context,int activeColor)
    {
        // ColorStateList uses the first state set that matches, so disabled is checked before
        // pressed and activeColor comes last.
        int[][] states = new int[][]{
                StateDrawableUtil.STATE_DISABLED,
                StateDrawableUtil.STATE_PRESSED,
                StateDrawableUtil.STATE_EMPTY
        };
        final int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.m_closed_caption_switch_disabled_tint_color),
                ContextCompat.getColor(context, R.color.m_closed_caption_switch_pressed_tint_color),
                activeColor
        };
        return new ColorStateList(states, colors);
    }
}
