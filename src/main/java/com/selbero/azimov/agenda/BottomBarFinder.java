package com.selbero.azimov.agenda;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

/**
 * Utility to locate a {@link BottomBarView} nested inside an {@link android.view.ViewGroup}.
 */
public class BottomBarFinder {

    /**
     * @param view The content view of an Activity or an ancestor of the {@link BottomBarView}.
     * @param containerViewId The view ID of the {@link BottomBarView}
     *
     * @return The {@link BottomBarView} or null if not found.
     */
    public static BottomBarView findBottomBarView(View view, int containerViewId) {
        // A null view, a missing id, or a view of another type all give null.
        if (view != null) {
            View container = view.findViewById(containerViewId);
            if (container instanceof BottomBarView) {
                return (BottomBarView) container;
            }
        }
        return null;
    }
}
