/*
 * Shows and hides a bar of controls, optionally with an animation. Visibility depends on two
 * inputs: the show and hide requests, kept in shown, and availability, which needs both supported
 * and requestedVisible. A change in availability replays the last request through
 * refreshVisibility, so a bar shown while unavailable appears once it becomes available. A hide
 * animation leaves the bar visible until its listener sets it GONE, and clearAnimationSafely keeps
 * that listener from acting when an animation is cancelled.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.R;
import com.garlavo.media.control.ControllerLayout.VisibilityControl;

public class CommonControlBar
        extends LinearLayout
        implements VisibilityControl
{
    private boolean supported;
    /**
     * The last show or hide request, independent of whether the bar can currently be seen.
     */
    private boolean shown;
    /**
     * Stays true until the first show or hide. Until then, availability changes do not
     * touch visibility.
     */
    private boolean pendingShow;
    /**
     * Holds the flag from show. It is reused as fromUser when the bar reappears because
     * its availability changes.
     */
    private boolean pendingVisible;
    private boolean requestedVisible;
    private boolean clearingAnimation;

    private Animation showAnimation;
    private Animation hideAnimation;

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Hides only if no new show arrived while the animation ran.
            if(!clearingAnimation && !shown)
            {
                setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    };

    public CommonControlBar(Context context)
    {
        super(context);
        init(context,null);
    }

    public CommonControlBar(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        init(context,attrs);
    }

    @Override
    public boolean isAvailable()
    {
        return supported && requestedVisible;
    }

    @Override
    public void setSupported(boolean supported)
    {
        if(this.supported != supported)
        {
            setSupportAndVisible(supported, requestedVisible);
        }
    }

    @Override
    public void setRequestedVisible(boolean requestedVisible)
    {
        if(this.requestedVisible != requestedVisible)
        {
            setSupportAndVisible(supported, requestedVisible);
        }
    }

    @Override
    public void show(boolean suppressed)
    {
        pendingVisible = suppressed;
        // A repeated show while already shown is ignored, so its animation does not restart.
        if(pendingShow || !shown)
        {
            pendingShow = false;
            shown = true;
            if (isAvailable())
            {
                showWithAnimation(suppressed);
            }
            else
            {
                // The request is still remembered in shown, so a later gain in availability makes
                // the bar appear.
                setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hide(boolean animate)
    {
        if(pendingShow || shown)
        {
            // No hide animation while the bar has never been shown
            boolean fromUser = animate && !pendingShow;
            pendingShow = false;
            shown = false;
            hideWithAnimation(fromUser);
        }
    }

    public void setShowAnimation(int animId)
    {
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), animId));
    }

    public void setShowAnimation(Animation animation)
    {
        this.showAnimation = animation;
    }

    public void setHideAnimation(int animId)
    {
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), animId));
    }

    public void setHideAnimation(Animation animation)
    {
        hideAnimation = animation;
        // The end listener is attached only to the hide animation; the show animation needs no end
        // action.
        if(hideAnimation != null)
        {
            hideAnimation.setAnimationListener(animationListener);
        }
    }

    protected void showWithAnimation(boolean fromUser)
    {
        clearAnimationSafely();

        setVisibility(View.VISIBLE);
        playAnimation(showAnimation,fromUser);
    }

    protected void hideWithAnimation(boolean fromUser)
    {
        clearAnimationSafely();

        // The bar goes GONE at once when it cannot be seen or no animation started; otherwise the
        // animation listener hides it at the end.
        if(!isAvailable() || !playAnimation(hideAnimation,fromUser))
            setVisibility(View.GONE);
    }

    protected void refreshVisibility(boolean on)
    {
        if(on)
        {
            // Turning availability on reveals the bar only if the last request was show, replaying
            // that request's flag.
            if(shown)
                showWithAnimation(pendingVisible);
        }
        else
        {
            // Losing availability hides at once, because with fromUser false no animation plays.
            hideWithAnimation(false);
        }
    }

    private void init(Context context,AttributeSet attrs)
    {
        // Starts available with pendingShow set, so the call below changes no visibility even if
        // the layout marks the bar unsupported.
        supported = requestedVisible = true;
        pendingShow = true;
        readAttributes(context,attrs);
        // A clickable bar takes the touches on it instead of letting them through to views behind
        // it.
        setClickable(true);
        setAnimationCacheEnabled(false);
        setSupportAndVisible(supported, requestedVisible);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        if(attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonControlBar, 0, 0);
            supported = typedArray.getBoolean(R.styleable.M_CommonControlBar_m_supported, supported);
            int resId = typedArray.getResourceId(R.styleable.M_CommonControlBar_m_showAnimation, -1);
            if (resId != -1)
                setShowAnimation(resId);
            resId = typedArray.getResourceId(R.styleable.M_CommonControlBar_m_hideAnimation, -1);
            if (resId != -1)
                setHideAnimation(resId);
            typedArray.recycle();
        }
    }

    private void setSupportAndVisible(boolean supported,boolean visible)
    {
        boolean oldValue = isAvailable();
        this.supported = supported;
        this.requestedVisible = visible;
        boolean newValue = isAvailable();
        // Example: with the bar shown, setRequestedVisible(false) turns availability from true to
        // false and hides the bar; a later setSupported(false) changes nothing because
        // availability is already false.
        if(newValue != oldValue && !pendingShow)
            refreshVisibility(newValue);
    }

    private boolean playAnimation(Animation animation,boolean fromUser)
    {
        boolean started = false;
        // Animations play only for requests flagged fromUser; reset makes a reused animation start
        // from its beginning.
        if(fromUser && animation != null)
        {
            animation.reset();
            startAnimation(animation);
            started = true;
        }
        return started;
    }

    // Clearing an animation fires onAnimationEnd, which must not hide the bar here
    private void clearAnimationSafely()
    {
        clearingAnimation = true;
        try
        {
            clearAnimation();
        }
        finally
        {
            clearingAnimation = false;
        }
    }
}
