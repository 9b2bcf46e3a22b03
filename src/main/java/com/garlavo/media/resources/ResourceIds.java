/*
 * Publishes the styleable attribute arrays and indices of the media controller views under one
 * class, so view code can read its XML attributes through these names. Each int[] lists the
 * attributes that one view declares and is passed to obtainStyledAttributes. Each int that follows
 * it is an index into the TypedArray that call returns. The arrays here are the very objects held
 * by R, not copies, so a write into one is seen through R as well.
 */
package com.garlavo.media.resources;

import com.garlavo.media.R;

/**
 * The controller views' styleables, taken from the generated {@link R}.
 */
public class ResourceIds {

    /**
     * Attribute set of the base selector; the five indices that follow belong to this array and
     * are only meaningful with it.
     */
    public static final int[] M_CommonBaseSelector = R.styleable.M_CommonBaseSelector;
    public static final int M_CommonBaseSelector_m_buttonId = R.styleable.M_CommonBaseSelector_m_buttonId;
    /**
     * This attribute has the same name as M_CommonPopupLayout_m_popupAnimationStyle, but it
     * belongs to a different styleable, so the two indices cannot stand in for each other. Each
     * one is only valid with its own array.
     */
    public static final int M_CommonBaseSelector_m_popupAnimationStyle = R.styleable.M_CommonBaseSelector_m_popupAnimationStyle;
    public static final int M_CommonBaseSelector_m_popupBackground = R.styleable.M_CommonBaseSelector_m_popupBackground;
    public static final int M_CommonBaseSelector_m_popupContentLayout = R.styleable.M_CommonBaseSelector_m_popupContentLayout;
    public static final int M_CommonBaseSelector_m_popupWindowWidth = R.styleable.M_CommonBaseSelector_m_popupWindowWidth;
    /**
     * Attribute set of the list selector; its six indices cover the header views, the item layout
     * and the limit on visible items.
     */
    public static final int[] M_CommonListSelector = R.styleable.M_CommonListSelector;
    public static final int M_CommonListSelector_m_descriptionId = R.styleable.M_CommonListSelector_m_descriptionId;
    public static final int M_CommonListSelector_m_itemsDescriptionId = R.styleable.M_CommonListSelector_m_itemsDescriptionId;
    public static final int M_CommonListSelector_m_itemsLayout = R.styleable.M_CommonListSelector_m_itemsLayout;
    public static final int M_CommonListSelector_m_itemsMaximumVisibleCount = R.styleable.M_CommonListSelector_m_itemsMaximumVisibleCount;
    public static final int M_CommonListSelector_m_itemsTitleId = R.styleable.M_CommonListSelector_m_itemsTitleId;
    public static final int M_CommonListSelector_m_titleId = R.styleable.M_CommonListSelector_m_titleId;
    /**
     * Attribute set of the popup layout, the largest group here, with alignment, direction,
     * padding, size limits, offsets, modality and background. Every index below belongs to this
     * array alone.
     */
    public static final int[] M_CommonPopupLayout = R.styleable.M_CommonPopupLayout;
    public static final int M_CommonPopupLayout_m_adjustConfigChanges = R.styleable.M_CommonPopupLayout_m_adjustConfigChanges;
    public static final int M_CommonPopupLayout_m_horizontalAlign = R.styleable.M_CommonPopupLayout_m_horizontalAlign;
    public static final int M_CommonPopupLayout_m_horizontalPreferredDirection = R.styleable.M_CommonPopupLayout_m_horizontalPreferredDirection;
    public static final int M_CommonPopupLayout_m_horizontalScreenPadding = R.styleable.M_CommonPopupLayout_m_horizontalScreenPadding;
    public static final int M_CommonPopupLayout_m_maxHeight = R.styleable.M_CommonPopupLayout_m_maxHeight;
    public static final int M_CommonPopupLayout_m_maxListItems = R.styleable.M_CommonPopupLayout_m_maxListItems;
    public static final int M_CommonPopupLayout_m_maxWidth = R.styleable.M_CommonPopupLayout_m_maxWidth;
    public static final int M_CommonPopupLayout_m_modal = R.styleable.M_CommonPopupLayout_m_modal;
    public static final int M_CommonPopupLayout_m_offsetX = R.styleable.M_CommonPopupLayout_m_offsetX;
    public static final int M_CommonPopupLayout_m_offsetY = R.styleable.M_CommonPopupLayout_m_offsetY;
    public static final int M_CommonPopupLayout_m_popupAnimationStyle = R.styleable.M_CommonPopupLayout_m_popupAnimationStyle;
    public static final int M_CommonPopupLayout_m_popupBackground = R.styleable.M_CommonPopupLayout_m_popupBackground;
    public static final int M_CommonPopupLayout_m_popupHeight = R.styleable.M_CommonPopupLayout_m_popupHeight;
    public static final int M_CommonPopupLayout_m_popupWidth = R.styleable.M_CommonPopupLayout_m_popupWidth;
    public static final int M_CommonPopupLayout_m_updateBackgroundLevel = R.styleable.M_CommonPopupLayout_m_updateBackgroundLevel;
    public static final int M_CommonPopupLayout_m_verticalAlign = R.styleable.M_CommonPopupLayout_m_verticalAlign;
    public static final int M_CommonPopupLayout_m_verticalPreferredDirection = R.styleable.M_CommonPopupLayout_m_verticalPreferredDirection;
    public static final int M_CommonPopupLayout_m_verticalScreenPadding = R.styleable.M_CommonPopupLayout_m_verticalScreenPadding;
    /**
     * Attribute set of the seek bar; its popup layout and offset indices are separate from the
     * popup indices of the base selector.
     */
    public static final int[] M_CommonSeekBar = R.styleable.M_CommonSeekBar;
    public static final int M_CommonSeekBar_m_popupContentLayout = R.styleable.M_CommonSeekBar_m_popupContentLayout;
    public static final int M_CommonSeekBar_m_popupOffsetX = R.styleable.M_CommonSeekBar_m_popupOffsetX;
    public static final int M_CommonSeekBar_m_popupOffsetY = R.styleable.M_CommonSeekBar_m_popupOffsetY;
    /**
     * Attribute set of the seek group; its three indices read the id attributes for duration,
     * position and the seek bar.
     */
    public static final int[] M_CommonSeekGroup = R.styleable.M_CommonSeekGroup;
    public static final int M_CommonSeekGroup_m_durationId = R.styleable.M_CommonSeekGroup_m_durationId;
    public static final int M_CommonSeekGroup_m_positionId = R.styleable.M_CommonSeekGroup_m_positionId;
    public static final int M_CommonSeekGroup_m_seekBarId = R.styleable.M_CommonSeekGroup_m_seekBarId;
    /**
     * Attribute set of the video controller; its six indices cover timing, gestures and tag
     * configuration, and they are valid only with this array.
     */
    public static final int[] M_CommonVideoController = R.styleable.M_CommonVideoController;
    public static final int M_CommonVideoController_m_cacheTagsConfig = R.styleable.M_CommonVideoController_m_cacheTagsConfig;
    public static final int M_CommonVideoController_m_fastForwardRewindOffset = R.styleable.M_CommonVideoController_m_fastForwardRewindOffset;
    public static final int M_CommonVideoController_m_hideControlBarsDelay = R.styleable.M_CommonVideoController_m_hideControlBarsDelay;
    public static final int M_CommonVideoController_m_supportedGestures = R.styleable.M_CommonVideoController_m_supportedGestures;
    public static final int M_CommonVideoController_m_tagsConfig = R.styleable.M_CommonVideoController_m_tagsConfig;
    public static final int M_CommonVideoController_m_updatePositionInterval = R.styleable.M_CommonVideoController_m_updatePositionInterval;
    /**
     * Attribute set of the video view; its four indices read the full-screen options.
     */
    public static final int[] M_CommonVideoView = R.styleable.M_CommonVideoView;
    public static final int M_CommonVideoView_m_fullScreen = R.styleable.M_CommonVideoView_m_fullScreen;
    public static final int M_CommonVideoView_m_fullScreenOnLandscape = R.styleable.M_CommonVideoView_m_fullScreenOnLandscape;
    public static final int M_CommonVideoView_m_fullScreenOrientation = R.styleable.M_CommonVideoView_m_fullScreenOrientation;
    public static final int M_CommonVideoView_m_fullScreenSystemUiSupported = R.styleable.M_CommonVideoView_m_fullScreenSystemUiSupported;
}
