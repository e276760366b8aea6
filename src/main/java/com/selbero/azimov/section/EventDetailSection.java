/*
 * Lists the items related to the current item, loaded through the item's related-cursor loader.
 * The adapter depends on the item's class. Events get a product-supplied event adapter with
 * compact times, whose row clicks open event info for the id stored in the tapped view's tag.
 * Venues get a venue adapter.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.MapLauncher;
import com.selbero.azimov.model.Venue;

import app.component.shortcut.ProductManager;

/**
 * Shows a list of events and/or venues based on the contents of the item
 */
public class EventDetailSection extends ListSection {

    public EventDetailSection(Cursor cursor, TabHost host, DataObject item) {
        super(cursor, host, item);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.buildRelatedCursor(context);
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        FragmentActivity activity = getActivity();
        // Without an attached activity no adapter can be built, so null is returned.
        if (activity == null) {
            return null;
        } else {

            CursorAdapter2 adapter = null;
            if (item instanceof Event) {
                EventAdapter eventAdapter = ProductManager.getInstance().createCursorAdapter(activity, null, (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked row's tag carries the event id, which
                        // EventAdapter.getIdFromTag extracts before the info screen is shown.
                        MapLauncher.showEventInfo(EventAdapter.getIdFromTag(v));
                    }
                }));
                eventAdapter.setCompactTime(true);
                adapter = eventAdapter;
            } else if (item instanceof Venue) {
                adapter = new VenueCursorAdapter(activity);
            }

            // An item that is neither an Event nor a Venue leaves the adapter null.
            return adapter;
        }
    }
}
