/*
 * Applies ColorStateList tints through DrawableCompat and supplies state arrays for such lists.
 */
package com.garlavo.android.nlwidgetkit.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableTints
{
  /**
   * A negated attribute matches when enabled is absent, meaning disabled.
   */
  public static final int[] DISABLED_STATE = new int[]{-android.R.attr.state_enabled};
  public static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
  public static final int[] EMPTY_STATE = new int[]{};

  public static Drawable tint(@NonNull Drawable source, @NonNull ColorStateList tintList)
  {
    // mutate stops the tint spreading to drawables sharing this one's constant state.
    Drawable wrapped = source.mutate();
    wrapped = DrawableCompat.wrap(wrapped);
    DrawableCompat.setTintList(wrapped, tintList);
    return wrapped;
  }
}
