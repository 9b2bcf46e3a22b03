/*
 * FrameLayout that inflates sw_loading into itself and shows one of three states: a loading bar,
 * an error message with an icon, or nothing. The child views are looked up in onFinishInflate, and
 * the layout has only the XML constructor. The show methods therefore depend on the view having
 * been inflated from XML. Each show method makes the whole layout visible and sets all three
 * children, so the screen never depends on which state came before.
 */
package com.garlavo.speedway.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.ui.widget.NLTextView;
import com.garlavo.speedway.R;

public class SWLoadingLayout extends FrameLayout {

    private View loadingBar;
    private NLTextView errorMessage;
    private View errorIcon;

    public SWLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.sw_loading, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingBar = findViewById(R.id.loadingbar);
        errorMessage = findViewById(R.id.error_msg);
        errorIcon = findViewById(R.id.iv_error);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingBar.setVisibility(VISIBLE);
        errorMessage.setVisibility(GONE);
        errorIcon.setVisibility(GONE);
    }

    /**
     * textId is a localization key for NLTextView rather than display text. The icon has a phone
     * variant and a separate variant for all other devices.
     */
    public void showNoData(String textId) {
        setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        errorMessage.setVisibility(VISIBLE);
        errorIcon.setVisibility(VISIBLE);
        errorMessage.setLocalizationText(textId);
        if (DeviceManager.getInstance().isPhone()) {
            errorIcon.setBackgroundResource(R.drawable.ic_nodata_error);

        } else {
            errorIcon.setBackgroundResource(R.drawable.ic_nodata_error_table);
        }
    }

    /**
     * Matches showNoData apart from the network error icons.
     */
    public void showNetworkError(String textId) {
        setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        errorMessage.setVisibility(VISIBLE);
        errorIcon.setVisibility(VISIBLE);
        errorMessage.setLocalizationText(textId);
        if (DeviceManager.getInstance().isPhone()) {
            errorIcon.setBackgroundResource(R.drawable.ic_network_error);

        } else {
            errorIcon.setBackgroundResource(R.drawable.ic_network_error_table);
        }
    }

    public void hide() {
        // Only the container is hidden. Children keep their last visibility until the next show
        // call resets them.
        setVisibility(GONE);
    }
}
