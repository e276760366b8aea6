/*
 * A list section that picks its loader from the runtime type of the item: an EventType supplies
 * its child types and a Venue its event types. Rows are shown through an IndexWithSubtitlesAdapter
 * that is initialized before it is returned.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

public class AttachmentListSection extends ListSection {

    public AttachmentListSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null when the item is neither an EventType nor a Venue, so null is returned for
        // other item types.
        Loader<Cursor> loader = null;

        if (item instanceof EventType) {
            loader = ((EventType)item).getChildTypes(getContext());
        } else if (item instanceof Venue) {
            loader = ((Venue)item).getEventTypesLoader(getContext());
        }

        return loader;
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        CursorAdapter2 adapter = new IndexWithSubtitlesAdapter(getActivity());
        adapter.initialize();
        return adapter;
    }

}
