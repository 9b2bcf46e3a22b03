/*
 * Collects the kit's resource ids into nested classes by kind, and each field copies a generated
 * id under the same name. The classes hold no state and have no methods; only their static fields
 * are used. Each field names its source by identifier, so deleting or renaming a resource in XML
 * makes the matching line here stop compiling, and both must change together. Some names appear
 * twice under classes that differ only in letter case, with the same source in each.
 */
package com.garlavo.android.nlwidgetkit;

/**
 * The kit's resource names, grouped by kind. Every value is the one aapt generates in this
 * package's R, so nothing here has a number of its own.
 */
public final class AppResources {

    /**
     * These are attribute ids, not attribute values. Reading what a theme sets still needs a
     * lookup through the theme or obtainStyledAttributes. colorPrimary and colorPrimaryDark share
     * their source with the same fields in attr below, so both classes give equal ids.
     */
    public static final class Attr {
        public static final int recyclerViewStyle = R.attr.recyclerViewStyle;
        public static final int nlProgressBarStyle = R.attr.nlProgressBarStyle;
        public static final int seekBarStyle = R.attr.seekBarStyle;
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    }

    /**
     * A lower-case twin holding two of Attr's fields. Code may use either spelling, so a change to
     * the source of either pair belongs in both classes.
     */
    public static final class attr {
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    }

    /**
     * Each int[] is the attribute set a view passes to obtainStyledAttributes. Each int whose name
     * is that set's name plus an underscore is the index to read in the returned TypedArray. An
     * index only means something with its own array: NLSeekBar_thumb used on an NLProgressBar
     * array reads some other attribute.
     */
    public static final class Styleable {
        public static final int[] NLRecyclerView = R.styleable.NLRecyclerView;
        public static final int NLRecyclerView_hasFixedSize = R.styleable.NLRecyclerView_hasFixedSize;
        public static final int[] NLPagingRecyclerView = R.styleable.NLPagingRecyclerView;
        public static final int NLPagingRecyclerView_pagingEnabled = R.styleable.NLPagingRecyclerView_pagingEnabled;
        public static final int NLPagingRecyclerView_pagingTrigger = R.styleable.NLPagingRecyclerView_pagingTrigger;
        public static final int NLPagingRecyclerView_pagingIndicator = R.styleable.NLPagingRecyclerView_pagingIndicator;
        public static final int[] NLInlineLayout = R.styleable.NLInlineLayout;
        public static final int NLInlineLayout_miniContentHeight = R.styleable.NLInlineLayout_miniContentHeight;
        public static final int NLInlineLayout_miniContentWidth = R.styleable.NLInlineLayout_miniContentWidth;
        public static final int[] NLSwipeItem = R.styleable.NLSwipeItem;
        public static final int NLSwipeItem_contentResId = R.styleable.NLSwipeItem_contentResId;
        public static final int NLSwipeItem_optionsResId = R.styleable.NLSwipeItem_optionsResId;
        public static final int[] NLPagerDotsView = R.styleable.NLPagerDotsView;
        public static final int NLPagerDotsView_colorMarked = R.styleable.NLPagerDotsView_colorMarked;
        public static final int NLPagerDotsView_borderColorMarked = R.styleable.NLPagerDotsView_borderColorMarked;
        public static final int NLPagerDotsView_colorUnmarked = R.styleable.NLPagerDotsView_colorUnmarked;
        public static final int NLPagerDotsView_borderColorUnmarked = R.styleable.NLPagerDotsView_borderColorUnmarked;
        public static final int NLPagerDotsView_dotSize = R.styleable.NLPagerDotsView_dotSize;
        public static final int NLPagerDotsView_dotSpaceHorizontal = R.styleable.NLPagerDotsView_dotSpaceHorizontal;
        public static final int[] NLProgressBar = R.styleable.NLProgressBar;
        /**
         * The android_ prefix marks the platform's android:color attribute, declared inside the
         * NLProgressBar set rather than defined by the kit.
         */
        public static final int NLProgressBar_android_color = R.styleable.NLProgressBar_android_color;
        public static final int[] NLSeekBar = R.styleable.NLSeekBar;
        public static final int NLSeekBar_thumb = R.styleable.NLSeekBar_thumb;
        public static final int NLSeekBar_thumbTint = R.styleable.NLSeekBar_thumbTint;
        public static final int NLSeekBar_thumbOffset = R.styleable.NLSeekBar_thumbOffset;
        public static final int NLSeekBar_useDisabledAlpha = R.styleable.NLSeekBar_useDisabledAlpha;
        public static final int NLSeekBar_disabledAlpha = R.styleable.NLSeekBar_disabledAlpha;
        public static final int NLSeekBar_userSeekable = R.styleable.NLSeekBar_userSeekable;
        public static final int[] NLContrastProgressBar = R.styleable.NLContrastProgressBar;
        public static final int NLContrastProgressBar_leftPanelColor = R.styleable.NLContrastProgressBar_leftPanelColor;
        public static final int NLContrastProgressBar_rightPanelColor = R.styleable.NLContrastProgressBar_rightPanelColor;
        public static final int NLContrastProgressBar_dividerColor = R.styleable.NLContrastProgressBar_dividerColor;
        public static final int NLContrastProgressBar_dividerWidth = R.styleable.NLContrastProgressBar_dividerWidth;
        public static final int NLContrastProgressBar_contrastRatio = R.styleable.NLContrastProgressBar_contrastRatio;
        public static final int[] NLDownloadProgressView = R.styleable.NLDownloadProgressView;
        public static final int NLDownloadProgressView_borderColor = R.styleable.NLDownloadProgressView_borderColor;
        public static final int NLDownloadProgressView_progressStrokeColor = R.styleable.NLDownloadProgressView_progressStrokeColor;
        public static final int NLDownloadProgressView_progressStrokeWidth = R.styleable.NLDownloadProgressView_progressStrokeWidth;
        public static final int[] NLWebView = R.styleable.NLWebView;
        public static final int NLWebView_hasController = R.styleable.NLWebView_hasController;
        public static final int NLWebView_controllerActiveColor = R.styleable.NLWebView_controllerActiveColor;
    }

    /**
     * Drawable ids for calls that take a resource id, such as setImageResource. Getting a Drawable
     * object needs a Resources or ContextCompat lookup first.
     */
    public static final class Drawables {
        public static final int icon_play = R.drawable.icon_play;
        public static final int icon_pause = R.drawable.icon_pause;
        public static final int icon_download = R.drawable.icon_download;
        public static final int icon_error = R.drawable.icon_error;
        public static final int icon_webview_back = R.drawable.icon_webview_back;
        public static final int icon_webview_forward = R.drawable.icon_webview_forward;
        public static final int icon_webview_refresh = R.drawable.icon_webview_refresh;
        public static final int icon_webview_stop = R.drawable.icon_webview_stop;
        public static final int icon_webview_external = R.drawable.icon_webview_external;
    }

    /**
     * color_grey here has the same source as the field in color below. It is a resource id, so it
     * must be resolved with ContextCompat.getColor or Resources.getColor before it is used as a
     * color value.
     */
    public static final class Colors {
        public static final int color_grey = R.color.color_grey;
    }

    /**
     * A lower-case twin of Colors with color_white added. Both classes give the same id for
     * color_grey.
     */
    public static final class color {
        public static final int color_white = R.color.color_white;
        public static final int color_grey = R.color.color_grey;
    }

    /**
     * Dimension ids, not sizes. The pixel value comes from Resources.getDimensionPixelSize or
     * getDimension, which apply the screen density.
     */
    public static final class dimen {
        public static final int video_floating_height = R.dimen.video_floating_height;
        public static final int video_floating_width = R.dimen.video_floating_width;
        public static final int inline_video_bottom_margin = R.dimen.inline_video_bottom_margin;
        public static final int default_stroke_width = R.dimen.default_stroke_width;
        public static final int border_width = R.dimen.border_width;
    }

    /**
     * View ids, matched against android:id values in an inflated hierarchy, for example with
     * findViewById.
     */
    public static final class Id {
        public static final int nl_browser_loading_center = R.id.nl_browser_loading_center;
        public static final int nl_inner_webview = R.id.nl_inner_webview;
        public static final int nl_webview_controller = R.id.nl_webview_controller;
        public static final int nl_webview_back_btn = R.id.nl_webview_back_btn;
        public static final int nl_webview_forward_btn = R.id.nl_webview_forward_btn;
        public static final int nl_webview_refresh_btn = R.id.nl_webview_refresh_btn;
        public static final int nl_webview_stop_btn = R.id.nl_webview_stop_btn;
        public static final int nl_webview_external_browser_btn = R.id.nl_webview_external_browser_btn;
        public static final int nl_webview_browser_loading_bottom = R.id.nl_webview_browser_loading_bottom;
    }

    /**
     * Layout ids, for LayoutInflater.inflate.
     */
    public static final class Layout {
        public static final int comp_webview = R.layout.comp_webview;
        public static final int comp_webview_controller = R.layout.comp_webview_controller;
    }
}
