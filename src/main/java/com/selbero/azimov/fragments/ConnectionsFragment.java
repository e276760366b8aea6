/*
 * Lists attendees from an SQL cursor loader, built according to the optional "type" argument.
 * setupContent installs the cursor adapter and starts loading only when AttendeeApi holds a sync
 * token; otherwise it stops the loader. Every ModelGroup event received through the Otto
 * subscription triggers reloadData().
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userdata.AttendeeFavorites;
import com.selbero.azimov.services.AttendeeApi;

import app.config.SemanticStrings;

import com.squareup.otto.Subscribe;

public class ConnectionsFragment extends BaseConnectionFragment {
    /**
     * With a "type" string array in the arguments (a favourites tab), rows are filtered by it.
     * Without one (the "/connections" route), the top filter is used.
     */
    @Override
    protected SqlCursorLoader createDataSource() {
        String cols = AttendeeFavorites.getColumns();
        Bundle args = getArguments();
        if (args != null && args.getStringArray("type") != null) {
            String[] type = args.getStringArray("type");
            return Attendee.queryAttendeesByDetailsType(getActivity(), cols, type);
        } else {
            return Attendee.queryAttendeesByTopFilter(getActivity(), cols);
        }
    }

    @Override
    public CharSequence getTitle() {
        return SemanticStrings.titleListFavoritesAttendee();
    }

    @Override
    public void setupContent() {
        super.setupContent();

        if (AttendeeApi.getInstance().hasSyncToken()) {
            // Each row's view carries its attendee id as a Long tag; ids of 0 or below are
            // ignored.
            cursorAdapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long id = (Long) v.getTag();
                    if (id > 0) {
                        selectedPosition = getListView().getPositionForView(v);
                        // Turns the list position into a data position by subtracting header rows.
                        // For example, list position 5 with one header gives 4.
                        selectedPosition = selectedPosition - getListView().getHeaderViewsCount();
                        ActionDispatcher.dispatch(new Attendee(id));
                    }
                }
            });

            adapter.addAdapter(cursorAdapter);
            updateEmptyState(true);
            startLoader();
        } else {
            updateEmptyState(false);
            stopLoader();
        }
    }

    @Subscribe
    public void onStatusChange(ModelGroup mc) {
        reloadData();
    }
}
