/*
 * Lists the child events of an Event item, using an event adapter obtained from ProductManager.
 * Tapping a row reads the id stored in the clicked view's tag and opens it through MapLauncher.
 * Other item types get a null loader.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.MapLauncher;

import app.component.shortcut.ProductManager;

public class ButtonSection extends ListSection {

    public ButtonSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (item instanceof Event) {
            loader = ((Event)item).loadChildEvents(getActivity());
        }

        return loader;
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        // The adapter starts with a null cursor, and this single listener serves every row.
        EventAdapter adapter = ProductManager.getInstance().createCursorAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapLauncher.open(EventAdapter.getIdFromTag(v));
            }
        });

        // Compact time mode is set before the adapter is handed back, so each adapter this section
        // builds uses it.
        adapter.setCompactTime(true);

        return adapter;
    }
}
