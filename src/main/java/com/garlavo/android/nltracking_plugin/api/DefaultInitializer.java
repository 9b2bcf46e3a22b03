/*
 * Registers the tracked pages; PageTracker.initialize loads this class by name.
 */
package com.garlavo.android.nltracking_plugin.api;

public final class DefaultInitializer implements Initializer
{
    @Override
    public void init()
    {
        PageRegistry.registerAll();
    }
}
