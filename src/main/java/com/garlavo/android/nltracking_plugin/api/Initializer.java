/*
 * Hook whose init call sets up pages; PageTracker.initialize instantiates one reflectively.
 */
package com.garlavo.android.nltracking_plugin.api;

public interface Initializer
{
    void init();

}
