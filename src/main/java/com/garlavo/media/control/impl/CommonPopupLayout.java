/*
 * Positions a FrameLayout, used as the content of a PopupWindow, next to an anchor view or a
 * target rectangle, and keeps it inside the visible window frame minus the screen padding. showAt
 * drives the work: computeTarget fills target and screenBounds, and computeSize resolves width and
 * height. computePosition then picks a primary and a secondary placement, measures the content
 * against the room available, swaps to the secondary side when the primary is too small, and
 * writes currentX, currentY and currentGravity. showAt then either updates the open window in
 * place or closes and reopens it. An orientation change can refresh or dismiss a showing popup,
 * and listeners hear about position, orientation and hide events.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlavo.media.resources.ResourceIds;

import java.lang.ref.WeakReference;

/**
 * Most configuration setters only store a value that the next showAt or refresh reads. setModal,
 * setPopupBackground and setPopupAnimationStyle change the PopupWindow at once. Every setter
 * returns this for chaining.
 */
public class CommonPopupLayout extends FrameLayout {

    /**
     * One candidate placement on both axes. x and y are the reference coordinate on the target,
     * and edgeX/edgeY record which target side (LEFT/RIGHT, TOP/BOTTOM) it came from.
     * gravityX/gravityY is the Gravity used when showing, and width/height is the room between the
     * coordinate and screenBounds in the direction the popup grows.
     */
    private static class Position {
        int x;
        int y;
        int width;
        int height;
        int gravityX;
        int gravityY;
        int edgeX;
        int edgeY;
    }

    /**
     * Called from showAt before the window is shown or updated, with the final x, y and combined
     * gravity exactly as passed to the PopupWindow.
     */
    public interface PositionListener {
        void onPositionChanged(int x, int y, int gravity);
    }

    /**
     * Fired when the PopupWindow closes, including through dismiss(), but not when showAt closes
     * it only to reopen it.
     */
    public interface DismissListener {
        void onHide(CommonPopupLayout popup);
    }

    /**
     * confirmed is true when the change came through onConfigurationChanged, and false when showAt
     * noticed a different orientation just before showing.
     */
    public interface ConfigChangeListener {
        void onConfigChanged(Configuration newConfig, boolean confirmed);
    }

    /**
     * Inflates with a null parent, so the root's layout_ attributes are not applied. The layout's
     * root must be a CommonPopupLayout (or the caller's T), otherwise the cast fails at runtime.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CommonPopupLayout> T inflate(Context context, int layoutResId) {
        return (T) LayoutInflater.from(context).inflate(layoutResId, null);
    }

    /**
     * Rectangle the popup is placed against, in screen coordinates. On each layout, targetMode 0
     * refills it from the anchor bounds and mode 2 from screenBounds; any other mode keeps
     * whatever the caller wrote through getTarget().
     */
    private final Rect target = new Rect();
    private int targetMode = 0;
    /**
     * Margins kept clear inside the visible window frame; the setters write left and right, or top
     * and bottom, together.
     */
    private final Rect screenPadding = new Rect();
    /**
     * Either a pixel size or MATCH_PARENT/WRAP_CONTENT. MATCH_PARENT becomes the target's size,
     * and WRAP_CONTENT is measured against the available room.
     */
    private int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * 0 means no limit; the setters clamp negative values to 0.
     */
    private int maximalWidth = 0;
    private int maximalHeight = 0;
    /**
     * Masked to 0x33. The 0x30 bits choose the reference point on the target
     * (computeHorizontal/computeVertical), and the low two bits choose the gravity mode
     * (applyHorizontalGravity/applyVerticalGravity).
     */
    private int horizontalAlign = Gravity.NO_GRAVITY;
    private int verticalAlign = Gravity.NO_GRAVITY;
    /**
     * LEFT/RIGHT (TOP/BOTTOM for vertical) names the side to try first; 0 lets
     * getHorizontalSide/getVerticalSide pick the side with more room.
     */
    private int horizontalPreferredDirection = RIGHT;
    private int verticalPreferredDirection = BOTTOM;
    private int maximalListItems = 0;
    /**
     * On an orientation change, 1 refreshes and 2 dismisses a showing popup; other values do
     * nothing.
     */
    private int adjustConfigChanges = 0;
    /**
     * Transparent placeholder, created lazily by resolveBackground for a modal popup that has no
     * background; getPopupBackground reports it as null.
     */
    private Drawable emptyBackground;
    /**
     * Bit 1 puts the horizontal gravity into the background's level and bit 2 the vertical
     * gravity; see getBackgroundLevel.
     */
    private int updateBackgroundLevel = 0;

    private boolean modal;
    private int offsetX;
    private int offsetY;

    /**
     * Scratch objects reused on every layout instead of being allocated each time.
     */
    private final int[] anchorLocation = new int[2];
    private final Rect windowFrame = new Rect();
    private final Rect screenBounds = new Rect();

    /**
     * primaryPosition is the placement tried first and finally used; secondaryPosition is the
     * opposite-side fallback that swapEdgesIfNeeded can swap in.
     */
    private final Position primaryPosition = new Position();
    private final Position secondaryPosition = new Position();

    /**
     * Recomputed on every layout. fit* means the axis may flip to the other side for more room;
     * center* means the popup is centred on the reference coordinate.
     */
    private boolean fitHorizontally;
    private boolean fitVertically;
    private boolean centerX;
    private boolean centerY;
    /**
     * previous* holds the content size used for the swap and centring decisions (the measured size
     * for WRAP_CONTENT); current* holds the values passed to the PopupWindow.
     */
    private int previousWidth;
    private int previousHeight;
    private int currentWidth;
    private int currentHeight;
    private int currentX;
    private int currentY;
    private int currentGravity;

    /**
     * Side chosen for the current layout, reset to the preferred direction each time; 0 triggers a
     * lazy choice.
     */
    private int horizontalSideCache;
    private int verticalSideCache;

    private final PopupWindow popup;
    private final Drawable defaultBackground;
    private final int defaultAnimationStyle;

    /**
     * Weak, so the popup holds no strong reference to the anchor; refreshAnchor does nothing once
     * it has been cleared.
     */
    private WeakReference<View> anchorRef;
    /**
     * Set while showAt closes the window to reopen it, so the dismiss listener skips onDismissed.
     */
    private boolean dismissingInternally;

    private PositionListener positionListener;
    private ConfigChangeListener configListener;
    private DismissListener hideListener;

    /**
     * Last seen Configuration.orientation. It starts at 0, so the first showAt records the current
     * value.
     */
    private int orientation;

    public CommonPopupLayout(Context context) {
        this(context, null);
    }

    /**
     * The PopupWindow is built first, and its default animation style and background are captured
     * before readAttributes may replace them, so the getDefault* methods report the untouched
     * values.
     */
    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        PopupWindow popup = createPopupWindow(context);
        this.defaultAnimationStyle = popup.getAnimationStyle();
        this.defaultBackground = popup.getBackground();
        this.popup = popup;
        init(context, attrs);
    }

    private static PopupWindow createPopupWindow(Context context) {
        return new PopupWindow(context);
    }

    private void init(Context context, AttributeSet attrs) {
        final PopupWindow popup = this.popup;
        // This layout itself is the popup content.
        popup.setContentView(this);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // A re-show from showAt must not clear anchorRef or fire the hide listener.
                if (!dismissingInternally) {
                    onDismissed();
                }
            }
        });
        readAttributes(context, attrs);
    }

    /**
     * Each attribute falls back to the current field value, except the screen paddings, which
     * default to 0. A missing background, or an animation style of -1, leaves the popup's own
     * value. Going through the setters keeps their masking and clamping.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray sa = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonPopupLayout, 0, 0);
            setModal(sa.getBoolean(ResourceIds.M_CommonPopupLayout_m_modal, modal));
            setScreenPaddingHorizontal(sa.getDimensionPixelSize(
                    ResourceIds.M_CommonPopupLayout_m_horizontalScreenPadding, 0));
            setScreenPaddingVertical(sa.getDimensionPixelSize(ResourceIds.M_CommonPopupLayout_m_verticalScreenPadding,
                    0));
            setOffsetX(sa.getDimensionPixelSize(ResourceIds.M_CommonPopupLayout_m_offsetX, offsetX));
            setOffsetY(sa.getDimensionPixelSize(ResourceIds.M_CommonPopupLayout_m_offsetY, offsetY));
            setPopupWidth(sa.getLayoutDimension(ResourceIds.M_CommonPopupLayout_m_popupWidth, popupWidth));
            setPopupHeight(sa.getLayoutDimension(ResourceIds.M_CommonPopupLayout_m_popupHeight, popupHeight));
            setMaximalWidth(sa.getDimensionPixelSize(ResourceIds.M_CommonPopupLayout_m_maxWidth, maximalWidth));
            setMaximalHeight(sa.getDimensionPixelSize(ResourceIds.M_CommonPopupLayout_m_maxHeight, maximalHeight));
            setHorizontalAlign(sa.getInt(ResourceIds.M_CommonPopupLayout_m_horizontalAlign, horizontalAlign));
            setVerticalAlign(sa.getInt(ResourceIds.M_CommonPopupLayout_m_verticalAlign, verticalAlign));
            setHorizontalPreferredDirection(sa.getInt(
                    ResourceIds.M_CommonPopupLayout_m_horizontalPreferredDirection, horizontalPreferredDirection));
            setVerticalPreferredDirection(sa.getInt(
                    ResourceIds.M_CommonPopupLayout_m_verticalPreferredDirection, verticalPreferredDirection));
            setMaximalListItems(sa.getInt(ResourceIds.M_CommonPopupLayout_m_maxListItems,
                    maximalListItems));

            Drawable bg = sa.getDrawable(ResourceIds.M_CommonPopupLayout_m_popupBackground);
            if (bg != null) {
                setPopupBackground(bg);
            }

            int animationStyle = sa.getResourceId(ResourceIds.M_CommonPopupLayout_m_popupAnimationStyle,
                    -1);
            if (animationStyle != -1) {
                setPopupAnimationStyle(animationStyle);
            }

            setUpdateBackgroundLevel(sa.getInt(ResourceIds.M_CommonPopupLayout_m_updateBackgroundLevel,
                    updateBackgroundLevel));
            setAdjustConfigChanges(sa.getInt(
                    ResourceIds.M_CommonPopupLayout_m_adjustConfigChanges, adjustConfigChanges));
            sa.recycle();
        }
    }

    /**
     * Clears the anchor so that refresh() finds nothing to re-show, then tells the hide listener.
     */
    protected void onDismissed() {
        anchorRef = null;
        if (hideListener != null) {
            hideListener.onHide(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (updateOrientation(newConfig, true)) {
            if (!isShowing()) {
                return;
            }
            switch (adjustConfigChanges) {
            case 1:
                refresh();
                break;

            case 2:
                dismiss();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Stores the new orientation and tells the listener, passing notify as confirmed, only when it
     * differs from the stored one. Example: stored 1, config 2, so 2 is stored, the listener is
     * called and true is returned.
     */
    private boolean updateOrientation(Configuration config, boolean notify) {
        boolean changed = false;
        int o = config.orientation;
        if (orientation != o) {
            orientation = o;
            changed = true;
        }
        if (changed && configListener != null) {
            configListener.onConfigChanged(config, notify);
        }
        return changed;
    }

    public void show(View anchor) {
        showAt(anchor, false);
    }

    /**
     * force is passed to PopupWindow.update only when the popup is already open with the same
     * anchor and gravity.
     */
    public void showAt(View anchor, boolean force) {
        // Records the orientation before showing, so a later onConfigurationChanged compares
        // against what was shown; the listener hears it with confirmed false.
        updateOrientation(getResources().getConfiguration(), false);
        // Gravity of the previous layout, used to decide whether the open window can be moved in
        // place.
        int oldGravity = currentGravity;
        layoutFor(anchor);
        int x = currentX;
        int y = currentY;
        int w = currentWidth;
        int h = currentHeight;
        int gravity = currentGravity;
        if (positionListener != null) {
            positionListener.onPositionChanged(x, y, gravity);
        }
        PopupWindow popup = this.popup;
        Drawable bg = popup.getBackground();
        if (bg != null) {
            // The level comes from the final gravity, so a level-aware background can follow the
            // side the popup opens on.
            bg.setLevel(getBackgroundLevel(gravity));
        }
        if (popup.isShowing()) {
            WeakReference<View> anchorRef = this.anchorRef;
            // PopupWindow.update takes no gravity, so only a popup with the same anchor and the
            // same gravity is moved in place; otherwise it is closed and reopened.
            if (gravity == oldGravity && anchorRef != null && anchorRef.get() == anchor) {
                popup.update(x, y, w, h, force);
                return;
            }
            // try/finally clears the flag even if dismiss throws.
            dismissingInternally = true;
            try {
                popup.dismiss();
            } finally {
                dismissingInternally = false;
            }
        }
        anchorRef = new WeakReference<View>(anchor);
        popup.setWidth(w);
        popup.setHeight(h);
        // x and y count from the edge named by gravity, which is the window's right or bottom edge
        // for RIGHT or BOTTOM gravity.
        popup.showAtLocation(anchor, gravity, x, y);
    }

    public boolean refresh() {
        return refreshAnchor(false);
    }

    /**
     * Re-runs the layout against the remembered anchor. Returns false when the popup is not
     * showing, or when the anchor has been collected or cleared by a dismiss.
     */
    public boolean refreshAnchor(boolean force) {
        boolean refreshed = false;
        if (isShowing()) {
            View anchor = getCurrentParent();
            if (anchor != null) {
                showAt(anchor, force);
                refreshed = true;
            }
        }
        return refreshed;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    // region Popup Getters

    public View getCurrentParent() {
        // Null before the first show, after a dismiss, or once the anchor has been collected.
        return anchorRef != null ? anchorRef.get() : null;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public int getCurrentGravity() {
        return currentGravity;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public final PopupWindow getPopup() {
        return popup;
    }

    // endregion

    // region List Setters

    public ListView getList() {
        // Returns the first direct child that is a ListView, or null; nested lists are not
        // searched.
        View v;
        ListView list = null;
        for (int i = 0, c = getChildCount(); i < c; i++) {
            v = getChildAt(i);
            if (v instanceof ListView) {
                list = (ListView) v;
                break;
            }
        }
        return list;
    }

    public void setListAdapter(ListAdapter adapter) {
        ListView list = getList();
        // Does nothing when there is no direct ListView child.
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        ListAdapter ret = null;
        ListView list = getList();
        if (list != null) {
            ret = list.getAdapter();
        }
        return ret;
    }

    // endregion

    // region Configuration setters

    public CommonPopupLayout setModal(boolean modal) {
        // A modal popup is made focusable and always has a background, the transparent placeholder
        // if none is set; turning modal off removes that placeholder again.
        if (this.modal != modal) {
            this.modal = modal;
            PopupWindow popup = this.popup;
            popup.setFocusable(modal);

            Drawable bg = popup.getBackground();
            Drawable newBg = resolveBackground(modal, bg);
            if (newBg != bg) {
                popup.setBackgroundDrawable(newBg);
            }
        }
        return this;
    }

    public CommonPopupLayout useTargetRect() {
        // Makes computeTarget use the padded screen area as the target instead of the anchor
        // bounds.
        targetMode = 2;
        return this;
    }

    public int getTargetMode() {
        return targetMode;
    }

    public Rect getTarget() {
        // Returns the live rectangle. Values written to it are used only when targetMode is
        // neither 0 nor 2, because those modes overwrite it.
        return target;
    }

    public CommonPopupLayout setScreenPaddingHorizontal(int hPadding) {
        screenPadding.left = hPadding;
        screenPadding.right = hPadding;
        return this;
    }

    public CommonPopupLayout setScreenPaddingVertical(int vPadding) {
        screenPadding.top = vPadding;
        screenPadding.bottom = vPadding;
        return this;
    }

    public Rect getScreenPadding() {
        return screenPadding;
    }

    public CommonPopupLayout setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public CommonPopupLayout setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public CommonPopupLayout setPopupWidth(int width) {
        popupWidth = width;
        return this;
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public CommonPopupLayout setPopupHeight(int height) {
        popupHeight = height;
        return this;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    public CommonPopupLayout setMaximalWidth(int maximalWidth) {
        this.maximalWidth = Math.max(maximalWidth, 0);
        return this;
    }

    public int getMaximalWidth() {
        return maximalWidth;
    }

    public CommonPopupLayout setMaximalHeight(int maximalHeight) {
        this.maximalHeight = Math.max(maximalHeight, 0);
        return this;
    }

    public int getMaximalHeight() {
        return maximalHeight;
    }

    public CommonPopupLayout setHorizontalAlign(int horizontalAlign) {
        // Keeps only bits 0x30 and 0x03; for example, 0x37 becomes 0x33, which means centre
        // reference point and centred gravity.
        this.horizontalAlign = horizontalAlign & 0x33;
        return this;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public CommonPopupLayout setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign & 0x33;
        return this;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public CommonPopupLayout setHorizontalPreferredDirection(int orientation) {
        this.horizontalPreferredDirection = orientation;
        return this;
    }

    public int getHorizontalPreferredDirection() {
        return horizontalPreferredDirection;
    }

    public CommonPopupLayout setVerticalPreferredDirection(int orientation) {
        this.verticalPreferredDirection = orientation;
        return this;
    }

    public int getVerticalPreferredDirection() {
        return verticalPreferredDirection;
    }

    public CommonPopupLayout setMaximalListItems(int maximalListItems) {
        this.maximalListItems = Math.max(maximalListItems, 0);
        return this;
    }

    public int getMaximalListItems() {
        return maximalListItems;
    }

    public CommonPopupLayout setPopupBackground(Drawable background) {
        PopupWindow popup = this.popup;
        // Routed through resolveBackground so that a modal popup never ends up with a null
        // background.
        background = resolveBackground(modal, background);
        popup.setBackgroundDrawable(background);
        return this;
    }

    public Drawable getPopupBackground() {
        Drawable bg = popup.getBackground();
        // The placeholder is hidden, so callers see null after setting no background.
        return bg == emptyBackground ? null : bg;
    }

    public Drawable getDefaultPopupBackground() {
        return defaultBackground;
    }

    /**
     * When modal, null becomes the shared transparent placeholder; when not modal, the placeholder
     * becomes null. Any other drawable passes through unchanged.
     */
    private Drawable resolveBackground(boolean modal, Drawable background) {
        if (modal) {
            if (background == null) {
                if (emptyBackground == null) {
                    emptyBackground = new ColorDrawable(Color.TRANSPARENT);
                }
                background = emptyBackground;
            }
        } else {
            if (background == emptyBackground) {
                background = null;
            }
        }
        return background;
    }

    public CommonPopupLayout setPopupAnimationStyle(int animationStyle) {
        popup.setAnimationStyle(animationStyle);
        return this;
    }

    public int getPopupAnimationStyle() {
        return popup.getAnimationStyle();
    }

    public int getDefaultPopupAnimationStyle() {
        return defaultAnimationStyle;
    }

    public CommonPopupLayout setUpdateBackgroundLevel(int updateBackgroundLevel) {
        // Only bits 1 and 2 are kept.
        this.updateBackgroundLevel = updateBackgroundLevel & 0x3;
        return this;
    }

    public int getUpdateBackgroundLevel() {
        return updateBackgroundLevel;
    }

    /**
     * Bit 1 gives level 1 for RIGHT gravity; bit 2 shifts that left and adds 1 for BOTTOM.
     * Example: mode 3 with RIGHT|BOTTOM goes 1, then 2, then 3; mode 2 with TOP gives 0.
     */
    public int getBackgroundLevel(int gravity) {
        int level = 0;
        int mode = updateBackgroundLevel;
        if ((mode & 1) != 0) {
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                level = 1;
            }
        }
        if ((mode & 2) != 0) {
            level <<= 1;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                level |= 1;
            }
        }
        return level;
    }

    public CommonPopupLayout setAdjustConfigChanges(int adjustConfigChanges) {
        this.adjustConfigChanges = adjustConfigChanges;
        return this;
    }

    public int getAdjustConfigChanges() {
        return adjustConfigChanges;
    }

    // endregion

    private void layoutFor(View anchor) {
        // The target must be known before the size, because MATCH_PARENT sizes copy the target.
        computeTarget(anchor);
        computeSize();
    }

    private void computeTarget(View anchor) {
        View view = anchor;
        Rect target = this.target;
        Rect screenBounds = this.screenBounds;

        // Visible window frame inset by the screen padding on every side.
        view.getWindowVisibleDisplayFrame(windowFrame);
        screenBounds.left = windowFrame.left + screenPadding.left;
        screenBounds.top = windowFrame.top + screenPadding.top;
        screenBounds.right = windowFrame.right - screenPadding.right;
        screenBounds.bottom = windowFrame.bottom - screenPadding.bottom;

        // Mode 0 uses the anchor's on-screen bounds and mode 2 the padded screen; any other mode
        // keeps the caller's target.
        switch (targetMode) {
        case 0:
            view.getLocationOnScreen(anchorLocation);
            int x = anchorLocation[0];
            int y = anchorLocation[1];
            int width = view.getWidth();
            int height = view.getHeight();
            target.set(x, y, x + width, y + height);
            break;

        case 2:
            target.set(screenBounds);
            break;

        default:
            break;
        }
    }

    private void computeSize() {
        // Example: MATCH_PARENT with a 300 px target and maximalWidth 200 gives 200. WRAP_CONTENT
        // (-2) is below any positive limit, so it survives the min for measuring.
        currentWidth = popupWidth;
        if (currentWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            currentWidth = target.width();
        }
        if (maximalWidth > 0) {
            currentWidth = Math.min(currentWidth, maximalWidth);
        }

        currentHeight = popupHeight;
        if (currentHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            currentHeight = target.height();
        }
        if (maximalHeight > 0) {
            currentHeight = Math.min(currentHeight, maximalHeight);
        }

        computePosition();
    }

    /**
     * The order matters: reference points and edges come first, then gravities (which depend on
     * the edges), then measuring (which needs the gravities to compute room), then the side swap.
     */
    private void computePosition() {
        centerX = false;
        centerY = false;
        fitHorizontally = false;
        fitVertically = false;
        horizontalSideCache = horizontalPreferredDirection;
        verticalSideCache = verticalPreferredDirection;

        computeHorizontal();
        computeVertical();
        applyHorizontalGravity();
        applyVerticalGravity();
        measurePopup();
        swapEdgesIfNeeded();

        // Combined Gravity value, for example LEFT|TOP, handed to showAtLocation.
        currentGravity = primaryPosition.gravityX | primaryPosition.gravityY;
        // The offsets are subtracted before the RIGHT/BOTTOM conversion, so for those gravities
        // they end up added to the distance from the far edge.
        currentX = primaryPosition.x - offsetX;
        currentY = primaryPosition.y - offsetY;

        // Turns a screen x into a distance from the window's right edge. Example: x 900, offsetX 0
        // and windowFrame.right 1080 give 180.
        if (primaryPosition.gravityX == Gravity.RIGHT) {
            currentX = windowFrame.right - currentX;
        }
        if (primaryPosition.gravityY == Gravity.BOTTOM) {
            currentY = windowFrame.bottom - currentY;
        }

        // Centred gravity is LEFT/TOP, so moving back by half the content size centres the popup
        // on the reference point.
        if (centerX) {
            currentX -= previousWidth / 2;
        }
        if (centerY) {
            currentY -= previousHeight / 2;
        }
    }

    /**
     * Picks the reference x from bits 0x30: 0 is beside the target on the chosen side (the other
     * side becomes the fallback), 0x10 is the left edge, 0x20 the right edge and 0x30 the centre.
     */
    private void computeHorizontal() {
        switch (extractHorizontalBits(horizontalAlign)) {
        case 0:
            // A zero-width target disables flipping here, but applyHorizontalGravity sets the flag
            // to true anyway when the low bits are 0.
            fitHorizontally = target.width() != 0;
            if (getHorizontalSide() == LEFT) {
                primaryPosition.x = target.left;
                secondaryPosition.x = target.right;
                primaryPosition.edgeX = LEFT;
                secondaryPosition.edgeX = RIGHT;
            } else {
                primaryPosition.x = target.right;
                secondaryPosition.x = target.left;
                primaryPosition.edgeX = RIGHT;
                secondaryPosition.edgeX = LEFT;
            }
            break;

        case 0x10:
            primaryPosition.x = target.left;
            secondaryPosition.x = target.left;
            primaryPosition.edgeX = LEFT;
            secondaryPosition.edgeX = RIGHT;
            break;

        case 0x20:
            primaryPosition.x = target.right;
            secondaryPosition.x = target.right;
            primaryPosition.edgeX = RIGHT;
            secondaryPosition.edgeX = LEFT;
            break;

        case 0x30:
            int centerX = (target.left + target.right) / 2;
            primaryPosition.x = centerX;
            secondaryPosition.x = centerX;
            // Side 1 (LEFT) makes LEFT the primary edge and RIGHT the fallback.
            if (getHorizontalSide() == 1) {
                primaryPosition.edgeX = LEFT;
                secondaryPosition.edgeX = RIGHT;
            } else {
                primaryPosition.edgeX = RIGHT;
                secondaryPosition.edgeX = LEFT;
            }
            break;

        default:
            break;
        }
    }

    private void computeVertical() {
        // Same scheme as computeHorizontal, applied to y with TOP/BOTTOM; the 0x30 bits of
        // verticalAlign are read with extractHorizontalBits.
        switch (extractHorizontalBits(verticalAlign)) {
        case 0:
            fitVertically = target.height() != 0;
            if (getVerticalSide() == TOP) {
                primaryPosition.y = target.top;
                secondaryPosition.y = target.bottom;
                primaryPosition.edgeY = TOP;
                secondaryPosition.edgeY = BOTTOM;
            } else {
                primaryPosition.y = target.bottom;
                secondaryPosition.y = target.top;
                primaryPosition.edgeY = BOTTOM;
                secondaryPosition.edgeY = TOP;
            }
            break;

        case 0x10:
            primaryPosition.y = target.top;
            secondaryPosition.y = target.top;
            primaryPosition.edgeY = TOP;
            secondaryPosition.edgeY = BOTTOM;
            break;

        case 0x20:
            primaryPosition.y = target.bottom;
            secondaryPosition.y = target.bottom;
            primaryPosition.edgeY = BOTTOM;
            secondaryPosition.edgeY = TOP;
            break;

        case 0x30:
            int centerY = (target.top + target.bottom) / 2;
            primaryPosition.y = centerY;
            secondaryPosition.y = centerY;
            if (getVerticalSide() == 1) {
                primaryPosition.edgeY = TOP;
                secondaryPosition.edgeY = BOTTOM;
            } else {
                primaryPosition.edgeY = BOTTOM;
                secondaryPosition.edgeY = TOP;
            }
            break;

        default:
            break;
        }
    }

    /**
     * LEFT/TOP share the value 1 and RIGHT/BOTTOM the value 2, matching the preferred-direction
     * settings, where 0 means no preference.
     */
    private final static int LEFT = 1;

    private final static int RIGHT = 2;

    private final static int TOP = 1;

    private final static int BOTTOM = 2;

    /**
     * Low bits 0 open the popup away from the target: a RIGHT edge gets LEFT gravity so it grows
     * rightward, and the fallback mirrors that. Values 1 and 2 force LEFT or RIGHT on both
     * candidates, and 3 centres using LEFT gravity.
     */
    private void applyHorizontalGravity() {
        switch (extractVerticalBits(horizontalAlign)) {
        case 0:
            // This mode always allows flipping to the other side.
            fitHorizontally = true;
            if (primaryPosition.edgeX == LEFT) {
                primaryPosition.gravityX = Gravity.RIGHT;
                secondaryPosition.gravityX = Gravity.LEFT;
            } else {
                primaryPosition.gravityX = Gravity.LEFT;
                secondaryPosition.gravityX = Gravity.RIGHT;
            }
            break;

        case 1:
            primaryPosition.gravityX = Gravity.LEFT;
            secondaryPosition.gravityX = Gravity.LEFT;
            break;

        case 2:
            primaryPosition.gravityX = Gravity.RIGHT;
            secondaryPosition.gravityX = Gravity.RIGHT;
            break;

        case 3:
            centerX = true;
            primaryPosition.gravityX = Gravity.LEFT;
            secondaryPosition.gravityX = Gravity.LEFT;
            break;

        default:
            break;
        }
    }

    private void applyVerticalGravity() {
        switch (extractVerticalBits(verticalAlign)) {
        case 0:
            fitVertically = true;
            if (primaryPosition.edgeY == TOP) {
                primaryPosition.gravityY = Gravity.BOTTOM;
                secondaryPosition.gravityY = Gravity.TOP;
            } else {
                primaryPosition.gravityY = Gravity.TOP;
                secondaryPosition.gravityY = Gravity.BOTTOM;
            }
            break;

        case 1:
            primaryPosition.gravityY = Gravity.TOP;
            secondaryPosition.gravityY = Gravity.TOP;
            break;

        case 2:
            primaryPosition.gravityY = Gravity.BOTTOM;
            secondaryPosition.gravityY = Gravity.BOTTOM;
            break;

        case 3:
            centerY = true;
            primaryPosition.gravityY = Gravity.TOP;
            secondaryPosition.gravityY = Gravity.TOP;
            break;

        default:
            break;
        }
    }

    public static int extractVerticalBits(int data) {
        return data & 0x3;
    }

    public static int extractHorizontalBits(int data) {
        return data & 0x30;
    }

    private int getHorizontalSide() {
        // Example: a target at 900..1000 in bounds 0..1080 has 900 px of room on the left and 80
        // px on the right, so LEFT wins; ties go to RIGHT.
        if (horizontalSideCache == 0) {
            horizontalSideCache = target.left - screenBounds.left > screenBounds.right - target.right ? LEFT : RIGHT;
        }
        return horizontalSideCache;
    }

    private int getVerticalSide() {
        if (verticalSideCache == 0) {
            // Ties go to BOTTOM.
            verticalSideCache = target.top - screenBounds.top > screenBounds.bottom - target.bottom ? TOP : BOTTOM;
        }
        return verticalSideCache;
    }

    /**
     * Computes the room on the primary side. When flipping is allowed and a maximum size does not
     * already fit, it compares that room with the secondary side and measures against the larger
     * one. Measuring happens only when flipping or centring needs the real size and a dimension is
     * WRAP_CONTENT.
     */
    private void measurePopup() {
        boolean measure = centerX || centerY;
        previousWidth = currentWidth;
        previousHeight = currentHeight;
        computeAvailableWidth(primaryPosition);
        computeAvailableHeight(primaryPosition);
        int availableWidth = primaryPosition.width;
        int availableHeight = primaryPosition.height;
        if (fitHorizontally) {
            // A positive maximum that fits on the primary side can never overflow there, so no
            // flip is considered.
            fitHorizontally = !(maximalWidth > 0 && maximalWidth <= availableWidth);
            if (fitHorizontally) {
                computeAvailableWidth(secondaryPosition);
                // Flipping stays possible only when the secondary side has more room. Example: 80
                // px on the primary side and 900 px on the secondary, so the content is measured
                // against 900.
                fitHorizontally = availableWidth < secondaryPosition.width;
                if (fitHorizontally) {
                    availableWidth = secondaryPosition.width;
                    measure = true;
                }
            }
        }
        if (fitVertically) {
            fitVertically = !(maximalHeight > 0 && maximalHeight <= availableHeight);
            if (fitVertically) {
                computeAvailableHeight(secondaryPosition);
                fitVertically = availableHeight < secondaryPosition.height;
                if (fitVertically) {
                    availableHeight = secondaryPosition.height;
                    measure = true;
                }
            }
        }
        if (measure
                && (currentWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                || currentHeight == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            measure(
                    toMeasureSpec(currentWidth, centerX ? availableWidth * 2 : availableWidth),
                    toMeasureSpec(currentHeight, centerY ? availableHeight * 2 : availableHeight));
            // Fixed sizes keep their value; only WRAP_CONTENT dimensions take the measured size.
            if (currentWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                previousWidth = getMeasuredWidth();
            }
            if (currentHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                previousHeight = getMeasuredHeight();
            }
        }
    }

    /**
     * Swaps the two placements on an axis when flipping is allowed and the content is larger than
     * the primary room. Example: 80 px of room and a measured width of 300 px, so the popup moves
     * to the other side of the target.
     */
    private void swapEdgesIfNeeded() {
        if (fitHorizontally && primaryPosition.width < previousWidth) {
            int x = primaryPosition.x;
            int gravityX = primaryPosition.gravityX;
            int width = primaryPosition.width;
            int edgeX = primaryPosition.edgeX;
            primaryPosition.x = secondaryPosition.x;
            primaryPosition.gravityX = secondaryPosition.gravityX;
            primaryPosition.width = secondaryPosition.width;
            primaryPosition.edgeX = secondaryPosition.edgeX;
            secondaryPosition.x = x;
            secondaryPosition.gravityX = gravityX;
            secondaryPosition.width = width;
            secondaryPosition.edgeX = edgeX;
        }
        if (fitVertically && primaryPosition.height < previousHeight) {
            int y = primaryPosition.y;
            int gravityY = primaryPosition.gravityY;
            int height = primaryPosition.height;
            int edgeY = primaryPosition.edgeY;
            primaryPosition.y = secondaryPosition.y;
            primaryPosition.gravityY = secondaryPosition.gravityY;
            primaryPosition.height = secondaryPosition.height;
            primaryPosition.edgeY = secondaryPosition.edgeY;
            secondaryPosition.y = y;
            secondaryPosition.gravityY = gravityY;
            secondaryPosition.height = height;
            secondaryPosition.edgeY = edgeY;
        }
    }

    private void computeAvailableWidth(Position pos) {
        // LEFT gravity grows rightward, so the room runs to screenBounds.right; RIGHT gravity runs
        // back to screenBounds.left. The result is negative when the coordinate lies outside the
        // bounds.
        if (pos.gravityX == Gravity.LEFT) {
            pos.width = screenBounds.right - pos.x;
        } else {
            pos.width = pos.x - screenBounds.left;
        }
    }

    private void computeAvailableHeight(Position pos) {
        // TOP gravity grows downward to screenBounds.bottom; otherwise the room runs up to
        // screenBounds.top.
        if (pos.gravityY == Gravity.TOP) {
            pos.height = screenBounds.bottom - pos.y;
        } else {
            pos.height = pos.y - screenBounds.top;
        }
    }

    /**
     * WRAP_CONTENT becomes AT_MOST the available room, and any other value is an exact size.
     * Example: WRAP_CONTENT with 900 available gives AT_MOST 900.
     */
    private int toMeasureSpec(int size, int availableSize) {
        int mode;
        switch (size) {
        case ViewGroup.LayoutParams.WRAP_CONTENT:
            mode = MeasureSpec.AT_MOST;
            size = availableSize;
            break;

        default:
            mode = MeasureSpec.EXACTLY;
            break;
        }
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

}
