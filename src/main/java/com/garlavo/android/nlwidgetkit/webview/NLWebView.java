/*
 * Wraps a WebView with a center loading spinner and an optional NLWebViewController toolbar, all
 * inflated from one layout, and serves as the toolbar's WebViewNavigator for back, forward,
 * reload, stop and open-in-browser. Construction reads the controller flag and active color.
 * initViews then finds the child views, and configureWebView sets WebView options and an
 * NLWebViewClient. That client shows the spinner and updates the toolbar buttons when a page
 * starts, finishes or fails, and sends marked links out to another app. The url field holds the
 * last address passed to loadUrl, and openCurrentUrlExternally opens that address.
 */
package com.garlavo.android.nlwidgetkit.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garlavo.android.nlwidgetkit.AppResources;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;

/**
 * This is how to call this component:
 *
 * <pre>
 * <com.garlavo.android.nlwidgetkit.webview.NLWebView
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent"
 *     app:controllerActiveColor="@android:color/black"
 *     app:hasController="true" >
 * </com.garlavo.android.nlwidgetkit.webview.NLWebView>
 * </pre>
 */
public class NLWebView extends RelativeLayout implements NLWebViewController.WebViewNavigator {

    private WebView webView;
    private String url;
    private NLWebViewController controller;
    private NLProgressBar loadingView;
    private boolean controllerEnabled = true;
    /**
     * Color for the spinner, toolbar icons and bottom bar, taken from the controllerActiveColor
     * attribute or, failing that, from the theme's colorPrimary.
     */
    private int activeColor;


    public NLWebView(Context context) {
        super(context);
        // A view built in code gets no onFinishInflate call, so its views are wired here; the
        // attribute constructors below leave that step to onFinishInflate.
        inflateLayout(null);
        initViews();
        configureWebView();
    }

    public NLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs);
    }

    public NLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NLWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called when this view comes from XML; it finishes the setup the attribute constructors
        // leave out, after readAttributes has already set activeColor and controllerEnabled.
        initViews();
        configureWebView();
    }

    private void inflateLayout(AttributeSet attrs) {
        inflate(getContext(), AppResources.Layout.comp_webview, this);
        // Attributes are read after the layout is inflated but before initViews, which applies the
        // values read here.
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            // With no attributes only the theme color is read, and controllerEnabled keeps its
            // default of true.
            getThemeAttribute();
        } else {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.NLWebView, 0, 0);
            if (ta.hasValue(AppResources.Styleable.NLWebView_hasController)) {
                controllerEnabled = ta.getBoolean(AppResources.Styleable.NLWebView_hasController, true);
            }
            if (ta.hasValue(AppResources.Styleable.NLWebView_controllerActiveColor)) {
                // -1 serves as the unset marker; if it comes back, the theme's primary color is
                // used instead.
                activeColor = ta.getColor(AppResources.Styleable.NLWebView_controllerActiveColor, -1);
                if (activeColor == -1) { // still no spec
                    getThemeAttribute();
                }
            } else {
                getThemeAttribute();
            }
            ta.recycle();
        }
    }

    private void getThemeAttribute() {
        int[] attrs = new int[]{AppResources.Attr.colorPrimary};
        // Passing null attributes reads the value from the context's theme; a theme without
        // colorPrimary yields 0, and the finally block recycles the array even if getColor throws.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(null, attrs);
        try {
            activeColor = styledAttributes.getColor(0, 0);
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * Must run after inflation; setThemeColor also registers this view as the controller's
     * navigator, and without that the toolbar's clicks do nothing.
     */
    private void initViews() {
        loadingView = (NLProgressBar) findViewById(AppResources.Id.nl_browser_loading_center);
        loadingView.setColor(activeColor);
        webView = (WebView) findViewById(AppResources.Id.nl_inner_webview);
        controller = (NLWebViewController) findViewById(AppResources.Id.nl_webview_controller);
        controller.setVisibility(controllerEnabled ? VISIBLE : GONE);
        controller.setThemeColor(activeColor, this);
    }

    public WebView getRealWebView() {
        return webView;
    }

    public NLWebViewController getController() {
        return controller;
    }

    public NLProgressBar getLoadingView() {
        return loadingView;
    }

    public boolean isControllerEnabled() {
        return controllerEnabled;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // Setup is skipped when the layout holds no WebView with the expected id.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure resources; the setting
                // exists only from Lollipop on, hence the version check.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebChromeClient(new WebChromeClient());
            // createWebViewClient runs after initViews, so the client's constructor can capture
            // the views already found.
            webView.setWebViewClient(createWebViewClient());
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHorizontalScrollbarOverlay(true);
        }
    }

    /**
     * Subclasses may return a different client; the default one drives the spinner and the
     * toolbar.
     */
    protected WebViewClient createWebViewClient() {
        return new NLWebViewClient(this);
    }

    /**
     * Changes only visibility; an NLWebViewClient that already exists keeps the controller flag it
     * copied when it was built.
     */
    public void setControllerStatus(boolean status) {
        this.controllerEnabled = status;
        controller.setVisibility(status ? VISIBLE : GONE);
    }

    public void loadUrl(String url) {
        // Null or empty urls are ignored and leave the remembered url unchanged.
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    public void openCurrentUrlExternally() {
        // Opens the url last given to loadUrl, not a page reached by following links.
        openInBrowser(url);
    }

    public void openInBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // ActivityNotFoundException means no app handles the uri; it is caught, so the tap
            // simply does nothing.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can handle this URL
            }
        }
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stop() {
        // The spinner and buttons are reset here directly instead of waiting for a client
        // callback.
        webView.stopLoading();
        loadingView.setVisibility(GONE);
        if (controllerEnabled) {
            controller.updateButtons(false, webView.canGoBack(), webView.canGoForward());
        }
    }

    @Override
    public void openExternal() {
        openCurrentUrlExternally();
    }

    public static class NLWebViewClient extends WebViewClient {

        private NLWebView nlWebView;
        private WebView webView;
        private NLWebViewController controller;
        private NLProgressBar loadingCenter;
        private boolean hasController;

        /**
         * Copies view references and the controller flag at creation, so it must be built after
         * NLWebView has found its views.
         */
        public NLWebViewClient(NLWebView nlWebView) {
            this.nlWebView = nlWebView;
            this.webView = nlWebView.getRealWebView();
            this.controller = nlWebView.getController();
            this.loadingCenter = nlWebView.getLoadingView();
            this.hasController = nlWebView.isControllerEnabled();
        }

        private void updateWebView(boolean pageStarted) {
            // The spinner shows while loading; toolbar buttons are updated only if the controller
            // was enabled when this client was made.
            loadingCenter.setVisibility(pageStarted ? VISIBLE : GONE);
            if (hasController) {
                controller.updateButtons(pageStarted, webView.canGoBack(), webView.canGoForward());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // Links rewritten by the script in onPageFinished carry the 7-character newtab:
                // prefix; it is stripped and the remaining address is opened in another app.
                if (url.startsWith("newtab:")) {
                    url = url.substring(7, url.length());
                    nlWebView.openInBrowser(url);
                } else if (url.startsWith("mailto:")) {
                    // mailto links are also handed to an external app instead of being loaded
                    // here.
                    nlWebView.openInBrowser(url);
                } else {
                    view.loadUrl(url);
                }
            }
            // Returning true in every case means the WebView never navigates on its own; each
            // in-page load goes through view.loadUrl above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            updateWebView(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            updateWebView(false);
            // The WebView is made visible after an error as well as after a finished load.
            view.setVisibility(VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            updateWebView(false);
            view.setVisibility(VISIBLE);
            // Rewrites each link whose target is _blank to open in the same frame, with href set
            // to newtab: plus its address, so tapping it reaches shouldOverrideUrlLoading and
            // opens externally.
            view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.setAttribute('href','newtab:'+link.href);}}}");
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }
}
