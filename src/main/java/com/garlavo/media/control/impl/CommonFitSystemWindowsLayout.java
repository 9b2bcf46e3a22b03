/*
 * Frame layout that can take its padding from the system window insets. While fitSystemUi is set,
 * padding comes only from fitSystemWindows and other setPadding calls are dropped. The padding is
 * also reset to zero when the nearest enclosing VideoView reports leaving full screen, through a
 * callback registered while the layout is attached to a window. With the flag clear it behaves
 * like a plain FrameLayout.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.VideoView.FullScreenSystemUiCallback;

public class CommonFitSystemWindowsLayout
        extends FrameLayout
{
    private boolean fitSystemUi;

    private final FullScreenSystemUiCallback systemUiCallback = new FullScreenSystemUiCallback()
    {
        @Override
        public void onEnterFullScreen()
        {
        }

        @Override
        public void onExitFullScreen()
        {
            if(fitSystemUi)
                CommonFitSystemWindowsLayout.super.setPadding(0, 0, 0, 0);
        }

        @Override
        public void onSystemUiHidden()
        {
        }

        @Override
        public void onSystemUiShown()
        {
        }
    };

    public CommonFitSystemWindowsLayout(Context context)
    {
        super(context);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context)
    {

    }

    // While fitting system UI the padding follows the system window insets only
    @Override
    public void setPadding(int left,int top,int right,int bottom)
    {
        if(!fitSystemUi)
            super.setPadding(left,top,right,bottom);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        VideoView videoView = findVideoView(this);
        if(videoView != null)
            videoView.addFullScreenSystemUiCallbacks(systemUiCallback);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Repeats the search from onAttachedToWindow, so the callback is removed from the
        // VideoView it was added to as long as the views above have not changed.
        VideoView videoView = findVideoView(this);
        if(videoView != null)
            videoView.removeFullScreenSystemUiCallbacks(systemUiCallback);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        boolean result = false;
        if(fitSystemUi)
        {
            // Returning false leaves the insets unconsumed, so other views in the hierarchy still
            // receive them.
            super.setPadding(insets.left,insets.top,insets.right,insets.bottom);
        }
        else
        {
            result = super.fitSystemWindows(insets);
        }
        return result;
    }

    /**
     * Only stores the flag; padding follows with the next insets pass or exit from full screen.
     */
    public void setFitSystemUi(boolean fitSystemUi)
    {
        this.fitSystemUi = fitSystemUi;
    }

    private static VideoView findVideoView(View view)
    {
        VideoView videoView = null;
        // Checks the view itself first, then walks up the parents; returns null once a parent is
        // not a ViewGroup, as at the root.
        if(view instanceof VideoView)
        {
            videoView = (VideoView)view;
        }
        else
        {
            ViewParent viewParent = view.getParent();
            videoView = !(viewParent instanceof ViewGroup) ? null : findVideoView((ViewGroup) viewParent);
        }
        return videoView;
    }
}
