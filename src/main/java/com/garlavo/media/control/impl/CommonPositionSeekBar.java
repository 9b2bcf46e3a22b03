/*
 * Seek bar whose popup also shows a position text taken from the subtitle of each PlaybackInfo.
 * The text is cached in positionText, so any popup content view bound later, at construction or
 * through setPopupContentView, shows the latest text at once.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.ControllerLayout.PlaybackInfo;

public class CommonPositionSeekBar
        extends CommonSeekBar
{
    private int popupPositionId;
    private TextView positionView;
    private CharSequence positionText;

    public CommonPositionSeekBar(Context context)
    {
        super(context);
        initialize(context,null);
    }

    public CommonPositionSeekBar(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initialize(context,attrs);
    }

    public CommonPositionSeekBar(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        initialize(context,attrs);
    }

    @Override
    protected void setPopupContentView(View view)
    {
        super.setPopupContentView(view);
        bindPositionView(view);
    }

    @Override
    public void onPlaybackInfo(PlaybackInfo info)
    {
        // Cached before the view check so a popup bound later still gets it.
        positionText = info.subtitle;
        if(positionView != null)
            positionView.setText(positionText);
        super.onPlaybackInfo(info);
    }

    private void initialize(Context context,AttributeSet attrs)
    {
        popupPositionId = -1;
        readAttributes(context,attrs);
        // Binds after the attributes are read, since the id is unknown until then.
        bindPositionView(getPopupContent());
    }

    private void readAttributes(Context context,AttributeSet attrs)
    {
        if(attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPositionSeekBar,0,0);
            popupPositionId = typedArray.getResourceId(R.styleable.M_CommonPositionSeekBar_m_popupPositionId,popupPositionId);
            typedArray.recycle();
        }
    }

    private void bindPositionView(View view)
    {
        // -1 means no id was configured, so nothing is bound.
        if(view != null && popupPositionId != -1)
        {
            positionView = (TextView)view.findViewById(popupPositionId);
            if(positionView != null)
            {
                positionView.setText(positionText);
            }
        }
    }
}
