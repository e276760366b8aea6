package com.selbero.azimov.contracts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.view.BottomBarView;

/**
 * Any container that hosts a bottom bar item implements these routines.
 * <p>
 * <ul>
 * <li>attach a bottom bar to the container</li>
 * <li>retrieve the list adapter displayed in the container</li>
 * <li>retrieve the bottom bar</li>
 * </ul>
 *
 */
public interface BottomBarHost extends Lifecycle {
    /**
     * Attach the created bottom bar to the view group.
     *
     * @param rootView the root view group.
     */
    void attachToContainer(@NonNull final ViewGroup rootView);

    /**
     * Get the list adapter displayed in the host, can return null if not available.
     *
     * @return the adapter displayed in the list.
     */
    @Nullable
    BaseAdapter getListAdapter();

    /**
     * getBarView carries no nullness annotation, unlike getListAdapter, which may return null.
     */
    View getBarView();

    /**
     * setBottomBar supplies the bar, and attachToContainer takes the root group it is added to.
     */
    void setBottomBar(final BottomBarView barV);
}
