package com.selbero.azimov.contracts;

import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.events.Ticket;

/**
 * Creation and binding are split, so a view made once by createView can be rebound to other items
 * through bindView.
 */
public interface ViewBinder {

    /**
     * Create a view for a particular item.
     *
     * @param item     the item to create the view for.
     * @param rootView the root view.
     * @return a newly inflated view for the particular item.
     */
    View createView(final Ticket item, final ViewGroup rootView);

    /**
     * Bind the view to an item.
     *
     * @param item the item to bind to.
     * @param view the view to mutate.
     */
    void bindView(final Ticket item, final View view);
}
