/*
 * Predicate that decides whether a menu element is kept.
 */
package com.garlavo.app.core.network;

import com.garlavo.engine.application.config.MenuElement;

public interface ResultFilter {

    boolean accept(MenuElement menuElement);
}
