/*
 * Contract for the class that NLRouter loads by name to fill its route lists.
 */
package com.garlavo.android.nlrouter.api;

public interface RouteRegistrar
{
    void register();
}
