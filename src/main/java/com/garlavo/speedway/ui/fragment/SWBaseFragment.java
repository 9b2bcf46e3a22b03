/*
 * Abstract base for the app's fragments that wires shared loading, header, inline-video and
 * routing behaviour around the fragment lifecycle. onViewCreated binds views, builds an
 * AppBarInlineListener and a LoadingController from the global loading views, and registers with
 * LocalTimeManager and ApiManager. onDestroyView undoes those registrations. onActivityCreated
 * then opens any router URI passed in the arguments as a child fragment. The show and hide helpers
 * and the inline, offset and full-screen callbacks delegate to the controller and listener built
 * in onViewCreated, so none of them may run before that point.
 */
package com.garlavo.speedway.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlavo.android.nlrouter.api.NLRouter;
import com.garlavo.android.nlrouter.api.NLRouter.NavigationCallback;
import com.garlavo.android.nlwidgetkit.inlinelayout.AppBarInlineListener;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineLayoutCallback;
import com.garlavo.android.nlwidgetkit.layout.NLHeaderCollapsibleLayout;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.ApiManager.SessionListener;
import com.garlavo.app.core.ui.fragment.BaseTrackingFragment;
import com.garlavo.engine.ui.util.FragmentLookup;
import com.garlavo.speedway.R;
import com.garlavo.speedway.helper.LoadingController;
import com.garlavo.speedway.manager.LocalTimeManager;
import com.garlavo.speedway.ui.callback.ActionListener;
import com.garlavo.speedway.ui.widget.InlineVideoLayout;
import com.garlavo.speedway.ui.widget.SWLoadingLayout;

public abstract class SWBaseFragment extends BaseTrackingFragment implements NavigationCallback, InlineLayoutCallback,
        SessionListener, ActionListener {

    protected SWLoadingLayout loadingLayout;
    protected NLProgressBar progressBar;
    private View loadingPanel;
    private LoadingController loadingHelper;

    /**
     * Not assigned in this class. Callback attach and detach are skipped whenever it is still
     * null.
     */
    @Nullable
    protected NLHeaderCollapsibleLayout headerLayout;
    protected AppBarInlineListener inlineLayout;
    protected InlineVideoLayout videoLayout;
    protected View videoPlaceholder;

    private Unbinder unbinder;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before the findViewById lookups and is undone in onDestroyView through
        // the stored Unbinder.
        unbinder = ButterKnife.bind(this, view);
        loadingLayout = view.findViewById(R.id.global_loading_layout);
        progressBar = view.findViewById(R.id.global_loading_circle);
        loadingPanel = view.findViewById(R.id.global_loading_circle_panel);
        videoLayout = view.findViewById(R.id.inline_video_player);
        videoPlaceholder = view.findViewById(R.id.video_player_placeholder);
        // The listener and controller built here back every loading helper and inline callback
        // below. Both stay null until this method has run.
        inlineLayout = new AppBarInlineListener(videoLayout, videoPlaceholder);
        loadingHelper = new LoadingController(getActivity(), loadingLayout, progressBar, loadingPanel);
        if (headerLayout != null) {
            headerLayout.attachCallback(this);
        }
        // Registrations made here are matched by removals in onDestroyView, so each view lifetime
        // adds this fragment once and removes it once.
        LocalTimeManager.Companion.getInstance().addListener(this);
        ApiManager.getInstance().addSessionListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists, so the child fragment manager used by the router is
        // ready.
        openRouterUriFromArguments();
    }

    /**
     * Reads the Parcelable "router_full_uri" from the arguments. If the fragment has no arguments
     * or the key is absent, nothing is opened.
     */
    private void openRouterUriFromArguments() {
        Uri uri = null;
        if (getArguments() != null) {
            uri = getArguments().getParcelable("router_full_uri");
        }
        if (uri != null) {
            NLRouter.openFragment(getChildFragmentManager(), uri, this, false);
        }
    }

    /**
     * A null URI is ignored. Otherwise the URI opens in the child fragment manager with this
     * fragment as the navigation callback, just as the argument URI does.
     */
    public void openUri(Uri uri) {
        if (uri != null) {
            NLRouter.openFragment(getChildFragmentManager(), uri, this, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isBackHandled() {
        // Leaving full-screen video takes priority. Because of the short-circuit, the base class
        // is asked only when exitFullScreen returns false.
        return inlineLayout.exitFullScreen() || super.isBackHandled();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before super.onDestroyView, so managers stop calling back into a
        // fragment whose views are going away.
        LocalTimeManager.Companion.getInstance().removeListener(this);
        ApiManager.getInstance().removeSessionListener(this);
        // Null when onViewCreated never ran for this view, for example when no view was created.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (videoLayout != null) {
            videoLayout.clearVideo();
        }
        if (headerLayout != null){
            headerLayout.detachCallback();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public <T> T findHost(Class<T> type) {
        T host = super.findHost(type);
        // Fall back to FragmentLookup when the base class finds none.
        return host == null ? FragmentLookup.findComponent(this, type) : host;
    }

    /**
     * This and every helper below it need loadingHelper, which is assigned only in onViewCreated.
     */
    public void showMessage(String title, String message) {
        loadingHelper.showDialog(title, message);
    }

    public void showLoading() {
        loadingHelper.showProgress();
    }

    public void hideLoading() {
        loadingHelper.hideProgress();
    }

    public void showLoadingLayout() {
        loadingHelper.showLoadingLayout();
    }

    public void showEmptyState() {
        loadingHelper.hideLoadingLayout();
    }

    public void showNoData(String type) {
        loadingHelper.showLoadingError(type);
    }

    public void showNetworkError(String type) {
        loadingHelper.showLoadingEmpty(type);
    }

    @Override
    public boolean navigate(Class<? extends Fragment> fragmentClass, Bundle args, Fragment from) {
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Forwards the app bar offset so the inline video can follow header collapse.
        inlineLayout.onOffsetChanged(appBarLayout, i);
    }

    @Override
    public void onAction() {
    }

    @Override
    public void onTokenChanged(String accessToken, boolean success) {

    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {

    }

    @Override
    public void onInlineShown() {
        inlineLayout.onInlineShown();
    }

    @Override
    public void onInlineHidden() {
        inlineLayout.onInlineHidden();
    }

    @Override
    public void onFullScreenEntered() {
        inlineLayout.onFullScreenEntered();
    }

    @Override
    public void onFullScreenExited() {
        inlineLayout.onFullScreenExited();
    }

    /**
     * The inline layout callbacks from the header are passed straight to inlineLayout, which owns
     * the video and placeholder positioning.
     */
    @Override
    public void onSlide(int ignoreTop, float inlineBottomMargin) {
        inlineLayout.onSlide(ignoreTop, inlineBottomMargin);
    }
}
