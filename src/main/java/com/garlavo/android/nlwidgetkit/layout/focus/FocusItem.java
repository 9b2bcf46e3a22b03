/*
 * A FocusItem is a FocusContainer that declares nothing further.
 */
package com.garlavo.android.nlwidgetkit.layout.focus;

public interface FocusItem extends FocusContainer {
}
