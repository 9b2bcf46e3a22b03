/*
 * Keeps three separate registries of Localizable widgets, for localization, score and local-time
 * views, each a list without nulls or duplicates. It also holds enabled and hidden flags that are
 * fixed at construction. Registration checks membership before adding, and unregistering a widget
 * that is absent does nothing.
 */
package com.garlavo.app.core.network;

import android.content.Context;

import com.garlavo.app.core.ui.widget.Localizable;

import java.util.ArrayList;

public class WidgetManager {

    protected Context appContext;
    private ArrayList<Localizable> widgets;
    private ArrayList<Localizable> dirtyWidgets;
    private ArrayList<Localizable> focusedWidgets;
    private boolean enabled;
    private boolean hidden;

    public WidgetManager(Context context) {
        // The application context is stored, so a passed activity is not retained.
        this.appContext = context.getApplicationContext();
        this.widgets = new ArrayList();
        this.dirtyWidgets = new ArrayList();
        this.focusedWidgets = new ArrayList();
        // The defaults come from overridable methods called during construction, so a subclass
        // override runs before the subclass's own fields are initialized and must not rely on
        // them.
        this.enabled = this.isDefaultEnabled();
        this.hidden = this.isDefaultHidden();
    }

    protected boolean isDefaultEnabled() {
        return true;
    }

    protected boolean isDefaultHidden() {
        return false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isScoreVisible() {
        // Score views count as visible unless the hidden default was true.
        return !this.hidden;
    }

    public void registerLocalizationView(Localizable widget) {
        if(widget != null && !this.widgets.contains(widget)) {
            this.widgets.add(widget);
        }

    }

    public void unregisterLocalizationView(Localizable widget) {
        if(this.widgets.contains(widget)) {
            this.widgets.remove(widget);
        }

    }

    public void registerScoreView(Localizable widget) {
        if(widget != null && !this.dirtyWidgets.contains(widget)) {
            this.dirtyWidgets.add(widget);
        }

    }

    public void unregisterScoreView(Localizable widget) {
        if(this.dirtyWidgets.contains(widget)) {
            this.dirtyWidgets.remove(widget);
        }

    }

    public void registerLocalTimeView(Localizable widget) {
        if(widget != null && !this.focusedWidgets.contains(widget)) {
            this.focusedWidgets.add(widget);
        }

    }

    public void unregisterLocalTimeView(Localizable widget) {
        if(this.focusedWidgets.contains(widget)) {
            this.focusedWidgets.remove(widget);
        }

    }
}
