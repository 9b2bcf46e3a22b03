package com.garlavo.engine.ui.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garlavo.engine.ui.activity.ComponentProvider;

public class FragmentLookup {

    /**
     * Checks whether the fragment with the given id is a {@link com.garlavo.engine.ui.fragment.FragmentHost}
     * that reports {@code isBackHandled()}.
     *
     * @param fragmentManager The FragmentManager for checking.
     * @param id The id of Fragment for checking.
     * @return Whether the Fragment is a FragmentHost that reports back as handled.
     */
    public static boolean isBackHandled(final FragmentManager fragmentManager, final int id) {
        // True only when the fragment in that container is a FragmentHost reporting back as
        // handled; an empty container or another fragment type gives false.
        final Fragment existing = fragmentManager.findFragmentById(id);
        return existing instanceof com.garlavo.engine.ui.fragment.FragmentHost &&
                ((com.garlavo.engine.ui.fragment.FragmentHost) existing).isBackHandled();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Finder methods.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Gets a component instance from the specified argument.
     *
     * @param sourceFragment The optional source fragment.
     * @param componentClass The class of component to get.
     * @param <T> The type of component to get.
     * @return An instance of that component, or <em>null</em> if unspecified component cannot be found.
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T findComponent(Fragment sourceFragment, Class<T> componentClass) {
        // Lookup order is nearest parent fragment first, then the activity, then its parent
        // activities; the first non-null result wins. The source fragment itself is never asked,
        // and a null source gives null.
        T component = null;

        // Walk through parents.
        if (sourceFragment != null) {
            Fragment ancestor = sourceFragment.getParentFragment();
            while (ancestor != null) {
                if (ancestor instanceof com.garlavo.engine.ui.fragment.FragmentHost) {
                    component = ((com.garlavo.engine.ui.fragment.FragmentHost) ancestor).findHost(componentClass);
                    if (component != null) {
                        return component;
                    }
                }
                ancestor = ancestor.getParentFragment();
            }

            // Ask from activity.
            Activity activity = sourceFragment.getActivity();
            while (activity != null) {
                if (activity instanceof ComponentProvider) {
                    component = ((ComponentProvider) activity).getComponent(componentClass);
                    if (component != null) {
                        return component;
                    }
                }
                // Climbs through embedding activities until getParent() returns null.
                activity = activity.getParent();
            }
        }

        return component;
    }

}
