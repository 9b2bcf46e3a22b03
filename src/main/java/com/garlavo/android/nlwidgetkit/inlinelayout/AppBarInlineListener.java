/*
 * Moves an NLInlineLayout's content between its anchor view and its mini corner box in response to
 * app bar scroll offsets and header callbacks. It keeps the layout and anchor passed to the
 * constructor. The handlers that do anything return early while the content is hidden or full
 * screen is on, and most also return when the layout or anchor is null. exitFullScreen lets a
 * caller leave full screen and learn whether anything changed.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineLayoutCallback;

public class AppBarInlineListener implements InlineLayoutCallback {

    private NLInlineLayout inlineLayout;
    private View anchorView;

    public AppBarInlineListener(NLInlineLayout inlineLayout, View anchorView) {
        this.inlineLayout = inlineLayout;
        this.anchorView = anchorView;
    }

    /**
     * Returns true only when full screen was on and has been switched off.
     */
    public boolean exitFullScreen() {
        if (inlineLayout != null && inlineLayout.isFullScreen()) {
            inlineLayout.setFullScreen(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        if (inlineLayout == null || anchorView == null) {
            return;
        }
        int totalScrollRange = appBarLayout.getTotalScrollRange();

        // Example with a range of 300: in corner mode, an offset of -120 means the bar is not
        // fully collapsed, so the content animates back to the anchor. In anchor mode, -300 means
        // fully collapsed, so the content goes to the corner; otherwise it is re-pinned so it
        // follows the scroll.
        if (inlineLayout.isContentVisible() && !inlineLayout.isFullScreen()) {

            if (inlineLayout.isInline()) {
                if (Math.abs(verticalOffset) < totalScrollRange) {
                    inlineLayout.animateToAnchor(anchorView);
                }
            } else {
                if (Math.abs(verticalOffset) >= totalScrollRange) {
                    inlineLayout.animateToCorner();
                } else {
                    inlineLayout.positionAtAnchor();
                }
            }
        }
    }

    @Override
    public void onSlide(int ignoreTop, float inlineBottomMargin) {
        // Re-pins to the anchor while the header slides, but only in anchor mode with visible,
        // non-full-screen content.
        if (inlineLayout == null || !inlineLayout.isContentVisible() || inlineLayout.isFullScreen() || inlineLayout.isInline())
            return;
        inlineLayout.positionAtAnchor();
    }

    @Override
    public void onFullScreenEntered() {

    }

    /**
     * Showing the inline header sends visible, windowed content to the corner.
     */
    @Override
    public void onInlineShown() {
        if (inlineLayout == null || anchorView == null || !inlineLayout.isContentVisible() || inlineLayout.isFullScreen()) {
            return;
        }
        inlineLayout.animateToCorner();
    }

    /**
     * Hiding the inline header brings the content back over the anchor.
     */
    @Override
    public void onInlineHidden() {
        if (inlineLayout == null || anchorView == null || !inlineLayout.isContentVisible() || inlineLayout.isFullScreen()) {
            return;
        }
        inlineLayout.animateToAnchor(anchorView);
    }

    @Override
    public void onFullScreenExited() {

    }
}
