/*
 * Keeps a single-container fragment stack over a FragmentManager and reports every change to one
 * Callback. addFragment picks root or push by whether the container already holds a fragment. pop
 * first offers back to the shown fragment through FragmentLookup, then pops the back stack.
 * replaceFragment swaps without recording history. The back stack listener registered in the
 * constructor keeps the callback in step with pushes and pops, and restoreState fires the callback
 * once by hand.
 */
package com.garlavo.speedway.ui.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garlavo.engine.ui.util.FragmentLookup;
import com.garlavo.speedway.R;

/**
 * The fragment stack of an SW activity, in its {@code fragment_page} container. The first fragment
 * added is the root and stays; later ones are pushed on the back stack, and back pops them unless
 * the fragment shown handles back itself.
 */
public class FragmentNavigator {

    public interface Callback {
        void onFragmentStackChanged();
    }

    private static final int CONTAINER_ID = R.id.fragment_page;

    private final FragmentManager fragmentManager;
    private final Callback callback;

    public FragmentNavigator(Activity activity, FragmentManager fragmentManager, final Callback callback) {
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                callback.onFragmentStackChanged();
            }
        });
    }

    /** The fragment manager restores the stack itself; the host only refreshes what shows it. */
    public void restoreState(Bundle savedInstanceState) {
        callback.onFragmentStackChanged();
    }

    /** Adds the root, or pushes over the current fragment. */
    public void addFragment(Fragment fragment, String tag) {
        // Commits run asynchronously, so two calls in a row, made before the first commit
        // executes, both see an empty container and both add as root.
        if (getCurrentFragment() == null) {
            fragmentManager.beginTransaction().add(CONTAINER_ID, fragment, tag).commit();
        } else {
            fragmentManager.beginTransaction().replace(CONTAINER_ID, fragment, tag).addToBackStack(tag).commit();
        }
    }

    /** Puts the fragment in place of the current one, without a back stack entry. */
    public void replaceFragment(Fragment fragment, String tag) {
        // With no back stack entry the back stack listener does not fire, so the callback is not
        // told about this swap.
        fragmentManager.beginTransaction().replace(CONTAINER_ID, fragment, tag).commit();
    }

    /**
     * Back: true when the fragment shown handled it or a pushed fragment was popped; false at the
     * root.
     */
    public boolean pop() {
        if (FragmentLookup.isBackHandled(fragmentManager, CONTAINER_ID)) {
            return true;
        }
        // At the root there is nothing to pop; returning false leaves back to the caller.
        if (!isNested()) {
            return false;
        }
        fragmentManager.popBackStack();
        return true;
    }

    public Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(CONTAINER_ID);
    }

    public boolean isNested() {
        return fragmentManager.getBackStackEntryCount() > 0;
    }
}
