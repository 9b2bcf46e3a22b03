/*
 * Sets up full-screen behaviour of a VideoView from XML, and can defer entering full screen until
 * the view is attached to a window. A pending request lives in one flag, set by the full-screen
 * attribute or by setInitializeFullScreen. It is carried out at most once in onAttachedToWindow,
 * and dropped whenever full screen is set or changed before then.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.resources.ResourceIds;

public class CommonVideoView extends VideoView {
    /**
     * True while an initial full-screen request waits for attachment.
     */
    private boolean mInitializeFullScreen;

    public CommonVideoView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mInitializeFullScreen = false;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonVideoView, 0, 0);
            {
                // Every attribute here defaults to off, and orientation defaults to 0.
                mInitializeFullScreen = a.getBoolean(
                        ResourceIds.M_CommonVideoView_m_fullScreen, mInitializeFullScreen);
                setFullScreenOnLandscape(
                        a.getBoolean(ResourceIds.M_CommonVideoView_m_fullScreenOnLandscape, false));
                setFullScreenSystemUiSupported(
                        a.getBoolean(ResourceIds.M_CommonVideoView_m_fullScreenSystemUiSupported, false));

                // Maps the values 0 to 4 onto ActivityInfo orientations; any other value leaves
                // the orientation unchanged, since there is no default case.
                switch (a.getInt(ResourceIds.M_CommonVideoView_m_fullScreenOrientation, 0)) {
                    case 0:
                        setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;

                    case 1:
                        setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;

                    case 2:
                        setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;

                    case 3:
                        setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;

                    case 4:
                        setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                }
            }
            a.recycle();
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is cleared before setFullScreen, so one request runs only once.
        if(mInitializeFullScreen){
            mInitializeFullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean value) {
        // Any explicit call cancels a pending initial request, so a later attach will not apply
        // it.
        mInitializeFullScreen = false;
        super.setFullScreen(value);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        // A full-screen change reported by the parent class cancels a pending request the same
        // way.
        mInitializeFullScreen = false;
        super.onFullScreenChanged(fullScreen);
    }

    public void setInitializeFullScreen(boolean value){
        // Only takes effect if set before the next onAttachedToWindow.
        mInitializeFullScreen = value;
    }
}
