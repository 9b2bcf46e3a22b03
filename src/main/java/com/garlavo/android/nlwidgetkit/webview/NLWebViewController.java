/*
 * Toolbar of back, forward, refresh, stop and open-externally buttons plus a bottom progress bar,
 * which passes each click on to a WebViewNavigator. Child views are looked up in onFinishInflate,
 * so setThemeColor, updateButtons and setExtBrowserEnabled work only after that has run.
 * setThemeColor tints every icon and stores the navigator; until it is called, clicks are ignored.
 * updateButtons sets the refresh and stop controls from the loading flag, and the back and forward
 * states from the history flags the caller passes.
 */
package com.garlavo.android.nlwidgetkit.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlavo.android.nlwidgetkit.AppResources;
import com.garlavo.android.nlwidgetkit.drawable.DrawableTints;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;

/**
 * This controller is for {@link NLWebView}.
 *
 * <p>You can change the color of this controller's icons.
 *
 * Remember to call {@code setThemeColor(int color, WebViewNavigator listener)} after it is constructed.
 */
public class NLWebViewController extends LinearLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView stopButton;
    private ImageView externalBrowserButton;
    private NLProgressBar bottomProgressBar;
    /**
     * Set only by setThemeColor and null until then.
     */
    private WebViewNavigator listener;

    public NLWebViewController(Context context) {
        super(context);
        inflateLayout();
    }

    public NLWebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public NLWebViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLWebViewController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    private void inflateLayout() {
        // Children are attached here, but the fields are assigned later in onFinishInflate.
        inflate(getContext(), AppResources.Layout.comp_webview_controller, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each button sends its clicks to onClick in this class, which dispatches by view id.
        backButton = (ImageView) findViewById(AppResources.Id.nl_webview_back_btn);
        backButton.setOnClickListener(this);
        forwardButton = (ImageView) findViewById(AppResources.Id.nl_webview_forward_btn);
        forwardButton.setOnClickListener(this);
        refreshButton = (ImageView) findViewById(AppResources.Id.nl_webview_refresh_btn);
        refreshButton.setOnClickListener(this);
        stopButton = (ImageView) findViewById(AppResources.Id.nl_webview_stop_btn);
        stopButton.setOnClickListener(this);
        externalBrowserButton = (ImageView) findViewById(AppResources.Id.nl_webview_external_browser_btn);
        externalBrowserButton.setOnClickListener(this);
        bottomProgressBar = (NLProgressBar) findViewById(AppResources.Id.nl_webview_browser_loading_bottom);
    }

    public void setThemeColor(int color, WebViewNavigator listener) {
        this.listener = listener;
        // Each icon gets its own drawable, tinted with a state list built from color, so the
        // disabled and pressed states show grey.
        bottomProgressBar.setColor(color);
        backButton.setImageDrawable(createTintedIcon(AppResources.Drawables.icon_webview_back, color));
        forwardButton.setImageDrawable(createTintedIcon(AppResources.Drawables.icon_webview_forward, color));
        refreshButton.setImageDrawable(createTintedIcon(AppResources.Drawables.icon_webview_refresh, color));
        stopButton.setImageDrawable(createTintedIcon(AppResources.Drawables.icon_webview_stop, color));
        externalBrowserButton.setImageDrawable(createTintedIcon(AppResources.Drawables.icon_webview_external, color));
    }

    public void updateButtons(boolean pageLoading, boolean canGoBack, boolean canGoForward) {
        // For example, updateButtons(true, false, true) shows the bar, enables stop, hides and
        // disables refresh, disables back and enables forward; when idle the bar is INVISIBLE
        // rather than GONE, so it keeps its space.
        bottomProgressBar.setVisibility(pageLoading ? VISIBLE : INVISIBLE);
        stopButton.setEnabled(pageLoading);
        refreshButton.setVisibility(pageLoading ? GONE : VISIBLE);
        refreshButton.setEnabled(!pageLoading);
        backButton.setEnabled(canGoBack);
        forwardButton.setEnabled(canGoForward);
    }

    public void setExtBrowserEnabled(boolean enabled) {
        // GONE removes the button from the layout entirely, not just from view.
        externalBrowserButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    private ColorStateList createIconTint(int highlightColor) {
        // ColorStateList uses the color of the first state spec that matches, so the two grey
        // entries for disabled and pressed come before the highlight color.
        int[][] stateSet = {
                DrawableTints.DISABLED_STATE,
                DrawableTints.PRESSED_STATE,
                DrawableTints.EMPTY_STATE
        };
        int colors[] = {
                ContextCompat.getColor(getContext(), AppResources.Colors.color_grey),
                ContextCompat.getColor(getContext(), AppResources.Colors.color_grey),
                highlightColor};
        return new ColorStateList(stateSet, colors);
    }

    private Drawable createTintedIcon(int iconResId, int color) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconResId);
        return DrawableTints.tint(drawable, createIconTint(color));
    }

    @Override
    public void onClick(View view) {
        // Clicks before setThemeColor are dropped; otherwise the clicked button's id selects one
        // navigator call, and unknown ids do nothing.
        if (listener != null) {
            int id = view.getId();
            if (id == AppResources.Id.nl_webview_back_btn) {
                listener.goBack();
            } else if (id == AppResources.Id.nl_webview_forward_btn) {
                listener.goForward();
            } else if (id == AppResources.Id.nl_webview_refresh_btn) {
                listener.reload();
            } else if (id == AppResources.Id.nl_webview_stop_btn) {
                listener.stop();
            } else if (id == AppResources.Id.nl_webview_external_browser_btn) {
                listener.openExternal();
            }
        }
    }

    /**
     * Implemented by NLWebView, which passes itself in through setThemeColor; each method matches
     * one toolbar button.
     */
    public interface WebViewNavigator {

        void goBack();

        void goForward();

        void reload();

        void stop();

        void openExternal();
    }
}
