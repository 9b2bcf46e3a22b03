/*
 * Gives a screen one place to drive its loading UI: a modal OK dialog, a progress bar with a
 * click-blocking overlay view, and a loading layout that can show loading, error and empty states.
 * Each view is optional, and every show and hide call does nothing for views that were passed as
 * null.
 */
package com.garlavo.speedway.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.speedway.ui.widget.SWLoadingLayout;

public class LoadingController {

    private FragmentActivity activity;
    private SWLoadingLayout loadingLayout;
    private NLProgressBar progressBar;
    private View loadingView;

    /**
     * The activity is used only to build dialogs; all the other arguments may be null.
     */
    public LoadingController(FragmentActivity activity, SWLoadingLayout loadingLayout, NLProgressBar progressBar, View view) {
        this.activity = activity;
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
        this.loadingView = view;

        // Makes the view take clicks, so views beneath it can't be clicked while loading.
        if (this.loadingView != null) {
            this.loadingView.setOnClickListener(null);
        }
    }

    /**
     * Skips the title when it is null or empty, but always sets the message. The single button
     * uses the localized "nl.ui.ok" label and just dismisses the dialog.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the bar and the overlay together, so the overlay stops taps on the content beneath
     * while loading.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the overlay no longer takes up layout space or catches
     * clicks.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The loading layout states are changed through SWLoadingLayout's own methods; these calls
     * only forward to it when it exists.
     */
    public void showLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
    }

    public void hideLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
    }

    /**
     * The message is passed to the layout's network-error state as given.
     */
    public void showLoadingError(String message) {
        if (loadingLayout != null) {
            loadingLayout.showNetworkError(message);
        }
    }

    /**
     * The message is passed to the layout's no-data state as given.
     */
    public void showLoadingEmpty(String message) {
        if (loadingLayout != null) {
            loadingLayout.showNoData(message);
        }
    }
}
