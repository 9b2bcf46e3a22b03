/*
 * Lets fragments answer back presses and expose themselves by type.
 */
package com.garlavo.engine.ui.fragment;

public interface FragmentHost {

    boolean isBackHandled();

    <T> T findHost(Class<T> type);
}
