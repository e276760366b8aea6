package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.agenda.SqlCursorLoader;

/**
 * Lists the child types of an event type
 */
public class ItemListSection extends ListSection {

    /**
     * Creates the item list view
     *
     * @param section  the section
     * @param tabHost  the tab host
     * @param dataType the type of data
     */
    public ItemListSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only an EventType has child types. Any other item gets an empty loader rather than null.
        if (item instanceof EventType) {
            return ((EventType) item).getChildTypesWithCategories(getActivity());
        } else {
            return SqlCursorLoader.createEmpty(getContext());
        }
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        CursorAdapter2 adapter = new IndexWithSubtitlesAdapter(getActivity(), true);
        // The adapter is initialized before it is handed back.
        adapter.initialize();
        return adapter;
    }
}
