/*
 * Holds one process-wide registry that builds a WidgetManager from a Context. init must run before
 * getInstance, which returns null until then, and each later init replaces the instance and its
 * manager.
 */
package com.garlavo.app.core.application.manager;

import android.content.Context;

import com.garlavo.app.core.network.WidgetManager;

public class ManagerRegistry {

    private static ManagerRegistry instance;

    private WidgetManager coreManager;

    public ManagerRegistry(Context context){
        this.coreManager = new WidgetManager(context);
    }

    public static void init(Context context){
        instance = new ManagerRegistry(context);
    }

    public static ManagerRegistry getInstance() {
        return instance;
    }

    public WidgetManager getCoreManager() {
        return coreManager;
    }
}
