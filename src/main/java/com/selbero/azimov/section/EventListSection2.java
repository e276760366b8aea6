/*
 * Loads sponsors for the section's item and lists them with a ListCursorAdapter. The content type
 * decides the query: EVENT casts the item to Event and loads its sponsors, while INDEX casts it to
 * EventType and uses its sponsors query. Without an attached activity, or for any other type, the
 * empty SqlCursorLoader created first is returned.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.ListCursorAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.types.ContentType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.agenda.SqlCursorLoader;

/**
 * A list section that has sponsors
 */
public class EventListSection2 extends ListSection {


    /**
     * Creates a sponsor section
     *
     * @param section  the configuring section
     * @param tabHost  the tab host
     * @param dataType a data type instance
     */
    public EventListSection2(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());
        FragmentActivity activity = getActivity();

        if (null != activity) {
            // These casts assume the item's class matches the checked content type.
            if (isType(ContentType.EVENT)) {
                loader = ((Event) item).loadSponsors(activity);
            } else if (isType(ContentType.INDEX)) {
                loader = ((EventType) item).getSponsorsQuery(activity);
            }
        }

        return loader;
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        // Null is returned when no activity is attached, so callers must handle a missing adapter.
        ListCursorAdapter result = null;
        if (null != getActivity()) {
            result = new ListCursorAdapter(getActivity());
            result.initialize();
        }
        return result;
    }
}
