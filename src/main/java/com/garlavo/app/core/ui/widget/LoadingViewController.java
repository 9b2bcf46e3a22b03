/*
 * Switches a screen between its content view and a loading overlay that holds a progress bar, a
 * message and a retry message. The views are looked up once at construction, either given directly
 * or found by fixed IDs under a parent view. Each show/hide method then sets the visibility of
 * that fixed set of views.
 */
package com.garlavo.app.core.ui.widget;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.helper.ViewHelper;

public class LoadingViewController {

    private View contentView;

    private ViewGroup rootView;

    private NLProgressBar progressBar;

    private TextView messageView;

    private TextView retryMessageView;

    public LoadingViewController(View contentView, ViewGroup infoView) {
        bindViews(contentView, infoView);
    }

    public LoadingViewController(Fragment fragment) {
        // Uses the fragment's current view, so the fragment must already have created its view.
        this(fragment.getView());
    }

    public LoadingViewController(View parentView) {
        this(parentView.findViewById(AppResources.Id.loading_view_content), (ViewGroup) parentView.findViewById(AppResources.Id.loading_root));
    }

    private void bindViews(View contentView, ViewGroup infoView) {

        this.contentView = contentView;
        this.rootView = infoView;

        // The progress bar and both messages are looked up inside the overlay container, not the
        // content view.
        progressBar = (NLProgressBar) infoView.findViewById(AppResources.Id.loading_progressbar);
        messageView = (TextView) infoView.findViewById(AppResources.Id.loading_message);
        retryMessageView = (TextView) infoView.findViewById(AppResources.Id.loading_retry_message);
    }

    public void showMessage(String message) {
        ViewHelper.setVisible(progressBar, false);
        ViewHelper.setVisible(retryMessageView, false);
        ViewHelper.setVisible(messageView, true);
        ViewHelper.setVisible(rootView, true);
        // The content is hidden behind the message. The text is set after the visibility changes.
        hideContent();
        ViewHelper.setText(messageView, message);
    }

    public void showLoading() {
        ViewHelper.setVisible(rootView, true);
        ViewHelper.setVisible(messageView, false);
        ViewHelper.setVisible(retryMessageView, false);
        ViewHelper.setVisible(progressBar, true);
        // Unlike showContent, this hides the content while the progress bar is shown.
        ViewHelper.setVisible(contentView, false);
    }

    public void showContent() {
        ViewHelper.setVisible(rootView, true);
        ViewHelper.setVisible(messageView, false);
        ViewHelper.setVisible(retryMessageView, false);
        // The progress bar is shown over content that stays visible.
        ViewHelper.setVisible(progressBar, true);
        ViewHelper.setVisible(contentView, true);
    }

    public void hideAll() {
        // Only the overlay root is hidden. The content keeps whatever visibility it had, so use
        // hideAllShowContent to bring back content hidden by showLoading or showMessage.
        ViewHelper.setVisible(rootView, false);
    }

    public void hideAllShowContent() {
        ViewHelper.setVisible(rootView, false);
        ViewHelper.setVisible(contentView, true);
    }

    public void hideContent() {
        ViewHelper.setVisible(contentView, false);
    }
}
