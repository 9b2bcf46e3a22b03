/*
 * Turns a LinearLayout into a checkable button that opens a PopupWindow above itself when clicked.
 * A click calls showPopup, and only when content is found does it check the layout and tell the
 * selector listener that selecting started. Any dismissal of the popup, however caused, unchecks
 * the layout and reports that selecting finished. The checked state is copied to each direct
 * Checkable child and exposed as the checked drawable state, while popup size, background,
 * animation and content come from XML attributes or setters.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.control.ControllerLayout.Selector;
import com.garlavo.media.control.ControllerLayout.Selector.OnSelectorChangeListener;
import com.garlavo.media.resources.ResourceIds;

/**
 * A custom implementation of {@link Selector}.
 * 
 */
public abstract class CommonBaseSelector extends LinearLayout implements Checkable, Selector {

    /**
     * Id of the child used as the click target; -1 means none was given, so the layout itself
     * stays the button.
     */
    private int buttonId;
    /**
     * Popup width in pixels; zero or below, including the default MATCH_PARENT, makes showPopup
     * use this layout's current width instead.
     */
    private int popupWidth;
    private View button;
    private PopupWindow popupWindow;
    /**
     * Layout resource last inflated into the popup, or 0 when content was set as a view or never
     * set; compared so the same id is not inflated twice.
     */
    private int popupContentId;
    private View popupContent;
    private boolean checked;

    /**
     * Starts at zero, so the first handleOrientation call records the real orientation.
     */
    private int lastOrientation;
    private OnSelectorChangeListener selectorListener;

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * Checks the selector only when showPopup reports it displayed something, so a click with no
     * content changes neither state nor listener.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showPopup(popupWindow)) {
                setChecked(true);

                if (selectorListener != null)
                    selectorListener.onStartSelecting(CommonBaseSelector.this);
            }
        }
    };

    /**
     * Runs on every dismissal, whether from dismissPopup or from the user, keeping the checked
     * state in step with the popup.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setChecked(false);

            if (selectorListener != null)
                selectorListener.onFinishSelecting(CommonBaseSelector.this);
        }
    };

    public CommonBaseSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only now, so the button id is resolved here. If it is not found the
        // layout stays the button; if found, the child also gets the click listener, and the
        // layout keeps the one set in initialize.
        super.onFinishInflate();
        if (buttonId != -1)
            if ((button = findViewById(buttonId)) == null)
                button = this;
            else
                button.setOnClickListener(clickListener);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup must exist before readAttributes, because attribute handling calls
        // setPopupAnimationStyle, setPopupBackground and setPopupContent on it.
        popupWindow = createPopupWindow(context, dismissListener);

        buttonId = -1;
        popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        button = this;

        readAttributes(context, attrs);
        button.setOnClickListener(clickListener);
        // Records the starting orientation without calling onLandscapeChanged.
        handleOrientation(getResources().getConfiguration().orientation, true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonBaseSelector, 0, 0);
            {
                buttonId = array.getResourceId(ResourceIds.M_CommonBaseSelector_m_buttonId, buttonId);
                popupWidth = array.getDimensionPixelSize(ResourceIds.M_CommonBaseSelector_m_popupWindowWidth,
                        popupWidth);

                // A missing attribute yields -1 and leaves the popup's own animation style alone;
                // the content layout below uses the same sentinel.
                int animationStyle = array.getResourceId(ResourceIds.M_CommonBaseSelector_m_popupAnimationStyle,
                        -1);
                if (animationStyle != -1)
                    setPopupAnimationStyle(animationStyle);

                Drawable popupBackgroundDrawable = array.getDrawable(ResourceIds.M_CommonBaseSelector_m_popupBackground);
                if (popupBackgroundDrawable != null)
                    setPopupBackground(popupBackgroundDrawable);

                int id = array.getResourceId(ResourceIds.M_CommonBaseSelector_m_popupContentLayout, -1);

                if (id != -1)
                    setPopupContent(id);
            }
            array.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added after a state change start with the selector's current checked value.
        syncChecked(child);
        super.addView(child, index, params);
    }

    private void syncChecked(View child) {
        if (child instanceof Checkable)
            ((Checkable) child).setChecked(checked);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleOrientation(newConfig.orientation, false);
    }

    private void handleOrientation(int orientation, boolean initial) {
        // Only a real change of the orientation value counts: portrait to landscape calls
        // onLandscapeChanged(true), while a configuration change that keeps the orientation does
        // nothing.
        if (lastOrientation != orientation) {
            lastOrientation = orientation;

            if (!initial)
                onLandscapeChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Subclasses may override this; the default dismisses the popup, which through dismissListener
     * also unchecks and fires onFinishSelecting.
     */
    protected void onLandscapeChanged(boolean landscape) {
        dismissPopup();
    }

    @Override
    public void setChecked(boolean value) {
        // Setting the current value again is a no-op; otherwise the drawable state is refreshed
        // and each direct Checkable child receives the value.
        if (checked != value) {
            checked = value;
            refreshDrawableState();

            for (int i = 0, len = getChildCount(); i < len; i++) {
                View child = getChildAt(i);

                if (child instanceof Checkable)
                    ((Checkable) child).setChecked(value);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes state_checked into the
        // array's free space.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked())
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);

        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener listener) {
        this.selectorListener = listener;
    }

    public View getButton() {
        return button;
    }

    public void setPopupContent(int id) {
        // Repeating the current id keeps the existing view, 0 clears the content, and any other id
        // is inflated with no parent.
        if (popupContentId != id) {
            popupContentId = id;
            setPopupContentView(
                    (id != 0) ? LayoutInflater.from(getContext()).inflate(id, null)
                            : (View) null);
        }
    }

    public void setPopupAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    public void setPopupBackground(Drawable background) {
        popupWindow.setBackgroundDrawable(background);
    }

    public void setPopupContent(View contentView) {
        if (popupContent != contentView) {
            // Resets the id so a later setPopupContent(int) with the earlier layout inflates a
            // fresh view.
            popupContentId = 0;
            setPopupContentView(contentView);
        }
    }

    public View getPopupContent() {
        return popupContent;
    }

    protected void setPopupContentView(View contentView) {
        popupContent = contentView;
        popupWindow.setContentView(contentView);
    }

    protected PopupWindow createPopupWindow(Context context, PopupWindow.OnDismissListener listener) {
        PopupWindow window = new PopupWindow(context);

        // Height wraps the content, and width is set on each show in showPopup. The passed
        // listener is what unchecks the selector on dismissal.
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOnDismissListener(listener);
        return window;
    }

    protected boolean showPopup(PopupWindow popupWindow) {
        // With no content set, createPopupContent is asked, and a non-null result is kept through
        // setPopupContentView for later shows.
        View content = popupContent != null ? popupContent : createPopupContent();

        if (content == null)
            return false;
        else if (popupContent == null)
            setPopupContentView(content);

        popupWindow.setWidth(popupWidth > 0 ? popupWidth : getWidth());

        int[] location = new int[2];

        getLocationOnScreen(location);
        // With BOTTOM gravity y counts up from the root's bottom, so root height minus this view's
        // screen top puts the popup's bottom edge at the selector's top: root height 1920 and top
        // 1500 give 420.
        popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, location[0],
                getRootView().getHeight() - location[1]);
        return true;
    }

    protected void dismissPopup() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    protected View createPopupContent() {
        // Supplies nothing by default, so showPopup returns false until content is set or a
        // subclass overrides this.
        return null;
    }
}
