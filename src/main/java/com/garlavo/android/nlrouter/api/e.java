/*
 * Registrar that NLRouter creates by class name; it forwards to RouteTable.registerRoutes.
 */
package com.garlavo.android.nlrouter.api;

public final class e implements RouteRegistrar {
    @Override
    public void register() {
        RouteTable.registerRoutes();
    }
}
