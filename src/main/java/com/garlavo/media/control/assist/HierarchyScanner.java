/*
 * Reports every view that enters or leaves a view tree, not just the direct child the hierarchy
 * listener hears about. Each callback walks the child's subtree depth first, calling the subclass
 * hook for a view before any of its descendants.
 */
package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Turns the add and remove of a child into one call per view of the child's whole subtree, the
 * child first.
 */
public abstract class HierarchyScanner implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public void onChildViewAdded(View parent, View child) {
        onDescendantViewAdded(child);
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursing with the group as parent visits grandchildren the same way. The parent
                // argument is never passed on to the hooks.
                onChildViewAdded(group, group.getChildAt(i));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        onDescendantViewRemoved(child);
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                onChildViewRemoved(group, group.getChildAt(i));
            }
        }
    }

    public abstract void onDescendantViewAdded(View view);

    public abstract void onDescendantViewRemoved(View view);
}
