/*
 * Extends AppBarLayout's offset listener with show, hide, full-screen and slide events. An
 * implementation can therefore be registered directly as a header offset listener, as
 * NLHeaderCollapsibleLayout does, and also receive the inline layout's own events.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout.callback;

import android.support.design.widget.AppBarLayout;

/**
 * Events of a collapsible header that move inline content between its anchor and the corner box
 * ("inline" mode, see NLInlineLayout).
 */
public interface InlineLayoutCallback extends AppBarLayout.OnOffsetChangedListener {

    /**
     * The corner box is to be shown: the anchor has gone out of sight.
     */
    void onInlineShown();

    /**
     * The corner box is to be hidden: the anchor is in sight again.
     */
    void onInlineHidden();

    void onFullScreenEntered();

    void onFullScreenExited();

    /**
     * The header slid without collapsing; content pinned to the anchor follows it.
     */
    void onSlide(int ignoreTop, float inlineBottomMargin);
}
