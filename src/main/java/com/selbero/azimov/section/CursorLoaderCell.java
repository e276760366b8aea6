/*
 * Lists the child rows of an event type, event or venue inside a section. onCreateLoader and
 * createAdapter both branch on the item's type, so the cursor and the adapter that reads it are
 * chosen together. Any other item gets an empty loader, while createAdapter still builds the
 * fallback event adapter for it.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.Loader;

import app.component.shortcut.ProductManager;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

public class CursorLoaderCell extends ListSection {

    public CursorLoaderCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);
    }

    /**
     * Loads the child items of event types, events and venues; any other item gets an empty loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        DataObject theItem = this.item;
        if (theItem instanceof EventType ||
                theItem instanceof Event ||
                theItem instanceof Venue) {
            // Each of these types builds its own selection query using the section's context.
            return theItem.buildSelectionCursor(context);
        }
        return SqlCursorLoader.createEmpty(getContext());
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        // Stays null when no activity is attached, so callers must accept a null adapter.
        CursorAdapter2 resultAdapter = null;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (this.item instanceof EventType) {
                resultAdapter = new IndexWithSubtitlesAdapter(activity);
            } else if (this.item instanceof Venue) {
                resultAdapter = new VenueCursorAdapter(activity);
            } else { // fallback, assume events
                resultAdapter = ProductManager.getInstance().createCursorAdapter(activity, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final long serial = EventAdapter.getIdFromTag(v);
                                new Event(serial).openEvent();
                            }
                        });
            }

            // The adapter is loaded before it is returned, but only on the path where one was
            // created.
            resultAdapter.load();
        }
        return resultAdapter;
    }
}
