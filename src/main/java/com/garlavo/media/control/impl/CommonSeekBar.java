/*
 * Extends the AppCompat seek bar to report touch tracking as seek states and to float a popup
 * beside the thumb. Playback info sets the enabled state and progress, and its live flag decides
 * whether the popup may show. Progress, layout, configuration, visibility and new playback info
 * all go through refreshPopup, which shows, moves or dismisses the popup. An internal SeekBar
 * listener is installed once and forwards each callback to the listener given through
 * setOnSeekBarChangeListener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.control.ControllerLayout;
import com.garlavo.media.control.ControllerLayout.PlaybackInfo;
import com.garlavo.media.control.ControllerLayout.PlaybackInfoListener;
import com.garlavo.media.control.ControllerLayout.SeekState;
import com.garlavo.media.control.ControllerLayout.SeekState.OnSeekStateChangeListener;
import com.garlavo.media.resources.ResourceIds;

/**
 * A custom implementation of {@link SeekState}.
 * 
 */
public class CommonSeekBar extends AppCompatSeekBar implements PlaybackInfoListener, SeekState {

    /**
     * Scratch buffers and a measure spec shared by all instances; updatePopupPosition overwrites
     * them on each call, so their values only hold within that call.
     */
    private static final int[] location = new int[2];
    private static final Rect displayFrame = new Rect();
    private static final int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * Kept because getAvailableWidth subtracts the thumb's intrinsic width.
     */
    private Drawable thumb;
    /**
     * Copied from the live flag of the last playback info; gates the popup in shouldShowPopup.
     */
    private boolean useSeekPosition;

    private int popupOffsetX;
    private int popupOffsetY;
    private int popupContentId;
    private View popupContent;
    private PopupWindow popupWindow;
    private OnSeekStateChangeListener seekStateListener;
    private SeekBar.OnSeekBarChangeListener userSeekBarListener;

    /**
     * Each callback does its own work first and the user listener second. A progress change
     * reports state 2 only when user-made, touch start reports 1 and touch stop reports 0.
     */
    private final SeekBar.OnSeekBarChangeListener internalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            refreshPopup();

            if (fromUser)
                notifySeekState(2);

            if (userSeekBarListener != null)
                userSeekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifySeekState(1);

            if (userSeekBarListener != null)
                userSeekBarListener.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifySeekState(0);

            if (userSeekBarListener != null)
                userSeekBarListener.onStopTrackingTouch(seekBar);
        }
    };

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        popupWindow = createPopupWindow(context);
        popupOffsetX = popupOffsetY = 0;

        readAttributes(context, attrs);
        // Registers through super because this class's setOnSeekBarChangeListener only stores the
        // user listener.
        super.setOnSeekBarChangeListener(internalSeekBarListener);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonSeekBar, 0, 0);
            {
                popupOffsetX = array.getDimensionPixelSize(
                        ResourceIds.M_CommonSeekBar_m_popupOffsetX, popupOffsetX);
                popupOffsetY = array.getDimensionPixelSize(
                        ResourceIds.M_CommonSeekBar_m_popupOffsetY, popupOffsetY);

                int id = array.getResourceId(ResourceIds.M_CommonSeekBar_m_popupContentLayout, -1);

                if (id != -1)
                    setPopupContent(id);
            }
            array.recycle();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Never replaces the internal listener; the given one is called from it, and null just
        // stops forwarding.
        this.userSeekBarListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            refreshPopup();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshPopup();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        refreshPopup();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the popup while the bar is still attached, before super detaches it.
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    public float getPercent() {
        // Progress over max as a fraction, e.g. 250 of 1000 gives 0.25.
        return (float) getProgress() / getMax();
    }

    @Override
    public long getSeekPosition() {
        return -1L;
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener listener) {
        this.seekStateListener = listener;
    }

    @Override
    public void onPlaybackInfo(PlaybackInfo info) {
        boolean seeking = info.isSeeking;
        useSeekPosition = info.isLive;
        // Enabled only while info.isSeeking; then progress is max times playbackSpeed, truncated,
        // so max 1000 and 0.375 give 375. Otherwise progress is max when completed and 0 when not.
        setEnabled(seeking);

        if (seeking)
            setProgress((int) (getMax() * info.playbackSpeed));
        else
            setProgress(info.isCompleted ? getMax() : 0);

        refreshPopup();
    }

    public boolean shouldShowPopup() {
        // All three must hold: the last playback info was live, content is set, and the bar is
        // shown on screen.
        return useSeekPosition && popupContent != null && isShown();
    }

    public void setPopupContent(int id) {
        // Repeating the current id keeps the view, 0 clears it, and other ids are inflated with no
        // parent.
        if (popupContentId != id) {
            popupContentId = id;
            setPopupContentView(
                    id != 0 ? LayoutInflater.from(getContext()).inflate(id, null)
                            : (View) null);
        }
    }

    public void setPopupContent(View contentView) {
        if (popupContent != contentView) {
            // Resets the id so a later setPopupContent(int) with the earlier layout inflates anew.
            popupContentId = 0;
            setPopupContentView(contentView);
        }
    }

    public View getPopupContent() {
        return popupContent;
    }

    protected void setPopupContentView(View contentView) {
        popupContent = contentView;
        popupWindow.setContentView(popupContent);
    }

    protected PopupWindow createPopupWindow(Context context) {
        PopupWindow window = new PopupWindow(context);
        // Wraps its content in both directions over a transparent background, and is not focusable
        // so it does not take focus from the window holding the bar.
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFocusable(false);
        return window;
    }

    protected void updatePopupPosition() {
        getLocationOnScreen(location);
        getWindowVisibleDisplayFrame(displayFrame);

        // Places the popup's bottom popupOffsetY pixels above the bar's top, using the content's
        // height from its last layout.
        int y = location[1] - popupOffsetY - popupContent.getHeight();
        int x = location[0];
        int pointerX = x + getProgressX();
        View popupContent = this.popupContent;

        // Past the middle of the visible frame the popup goes left of the pointer, so the content
        // is measured for its width: frame 0 to 1080, pointer 700, width 200 and offset 10 give x
        // 490. Otherwise it sits at pointer plus offset, and ControllerLayout.setChecked gets the
        // opposite boolean.
        if (pointerX > (displayFrame.left + displayFrame.right) / 2) {
            ControllerLayout.setChecked(popupContent, false);
            popupContent.measure(unspecifiedSpec, unspecifiedSpec);
            x = pointerX - (popupContent.getMeasuredWidth() + popupOffsetX);
        }
        else {
            ControllerLayout.setChecked(popupContent, true);
            x = pointerX + popupOffsetX;
        }

        // A showing popup is moved in place at its current size; otherwise it is shown at these
        // screen coordinates.
        if (popupWindow.isShowing())
            popupWindow.update(x, y, popupWindow.getWidth(), popupWindow.getHeight());
        else
            popupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, x, y);
    }

    protected final void refreshPopup() {
        // When any condition fails, a showing popup is dismissed instead of moved.
        if (shouldShowPopup())
            updatePopupPosition();
        else if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private int getProgressX() {
        // Pointer x inside the bar: left padding plus the progress fraction of the track, so
        // padding 16, track 452 and 50% give 242.
        return getAvailableLeft() + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        // Track width is view width plus twice the thumb offset minus both paddings and the thumb
        // width: 500 + 16 - 32 - 32 gives 452.
        int availableWidth = getWidth() + getThumbOffset() * 2 - (getPaddingLeft() + getPaddingRight());

        if (thumb != null)
            availableWidth -= thumb.getIntrinsicWidth();

        return availableWidth;
    }

    private void notifySeekState(int state) {
        if (seekStateListener != null)
            seekStateListener.onSeekStateChanged(this, state);
    }
}
