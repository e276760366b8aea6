/*
 * Lists the event types linked to an event or venue item, using an index adapter that shows
 * subtitles. The loader is chosen by content type, and rows are drawn without decoration. For
 * events the rows are not selectable, and they can be grouped by entity name when the participants
 * autoheader setting is on.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.types.ContentType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;

import app.config.SettingsKt;

public class EventOrVenueSection extends ListSection {

    public EventOrVenueSection(Cursor cursor, TabHost host, DataObject item) {
        super(cursor, host, item);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Items that are neither events nor venues get a null loader.
        Loader<Cursor> loader = null;
        if (isType(ContentType.EVENT)) {
            // The casts rely on the content-type check: an item reported as EVENT must be an
            // Event, and one reported as VENUE must be a Venue.
            loader = ((Event) item).loadEventTypes(getContext());
        } else if (isType(ContentType.VENUE)) {
            loader = ((Venue) item).getEventTypesLoader(getContext());
        }
        return loader;
    }

    @Override
    protected boolean shouldDecorate() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        // Event rows are never selectable; other items keep the base class behaviour.
        if (EntityHelper.isEvent(item)) {
            return false;
        } else {
            return super.isSelectable();
        }
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        } else {
            CursorAdapter2 adapter = new IndexWithSubtitlesAdapter(activity);
            adapter.load();
            // Grouping by entity_name, the grouping switch and the subtitle column are applied
            // only for events; venues use the adapter's defaults.
            if (EntityHelper.isEvent(item)) {
                IndexWithSubtitlesAdapter a = (IndexWithSubtitlesAdapter) adapter;
                a.addGroupColumn("entity_name");
                a.setGrouped(SettingsKt.isParticipantsAutoheaderEnabled());
                a.setSubtitleColumn(title);
            }
            adapter.load();
            return adapter;
        }
    }

}
