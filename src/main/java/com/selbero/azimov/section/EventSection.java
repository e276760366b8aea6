package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.TicketCursorAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.types.ContentType;

/**
 * Shows the tickets of the event this section is attached to
 */
public class EventSection extends ListSection {

    /**
     * Basic constructor
     *
     * @param c
     * @param host
     * @param item
     */
    public EventSection(Cursor c, TabHost host, DataObject item) {
        super(c, host, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle extras) {
        // Tickets are loaded only for event items. For any other type this returns null, so
        // nothing is loaded.
        return isType(ContentType.EVENT) ? ((Event) item).loadTickets(getContext()) : null;
    }

    /**
     * Create the ticket list adapter
     *
     * @return
     */
    @Override
    protected CursorAdapter2 createAdapter() {
        // Rows are bound by the ticket adapter, which is given the item as well as the activity.
        return new TicketCursorAdapter(getActivity(), item);
    }
}
