/*
 * Marker interface with no members, implemented by text views that show localized strings.
 */
package com.garlavo.app.core.ui.widget;

public interface Localizable {

}
