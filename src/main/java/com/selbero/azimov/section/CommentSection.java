package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.agenda.SqlCursorLoader;

/**
 * A list section for the subvenues of a venue.
 */
public class CommentSection extends ListSection {
    /**
     * Section constructor
     *
     * @param section  the section config
     * @param tabHost  the tab host
     * @param dataType a data type
     */
    public CommentSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Only a Venue has subvenues. Any other item gets an empty loader, so the adapter still
        // receives a cursor.
        if (item instanceof Venue) {
            loader = ((Venue)item).getSubvenuesLoader(getActivity());
        } else {
            loader = SqlCursorLoader.createEmpty(context);
        }
        return loader;
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        // The adapter is built on each call, using the current activity.
        return new VenueCursorAdapter(getActivity());
    }
}
