/*
 * Shared state sets for state-dependent drawables, plus a helper that tints a drawable.
 */
package com.garlavo.media.control.impl;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

class StateDrawableUtil {

    /**
     * A negative attribute requires that state to be absent, so STATE_DISABLED matches when the
     * view is not enabled.
     */
    static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    static final int[] STATE_ACTIVATED = {android.R.attr.state_activated};
    static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    static final int[] STATE_UNPRESSED_UNFOCUSED = {
            -android.R.attr.state_pressed,
            -android.R.attr.state_focused
    };
    /**
     * An empty set matches any state, so it works as a fallback entry.
     */
    static final int[] STATE_EMPTY = {

    };

    static Drawable tintDrawable(Drawable drawable, ColorStateList color) {
        // Mutates first so the tint does not reach other drawables sharing the same state; callers
        // must use the returned wrapper.
        Drawable wrapper = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapper, color);
        return wrapper;
    }

}
