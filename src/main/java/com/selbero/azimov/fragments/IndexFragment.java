/*
 * Shows one combined list built from up to four NoteTable queries: events, index entries, venues
 * and, for a fully logged-in attendee with the attendee list enabled, attendees. Each query has
 * its own adapter inside one MergeAdapter. Loader ids are the bit values 1, 2, 4 and 8, and
 * pendingLoads holds the bits of queries still running. startLoader sets a bit for each loader it
 * restarts and onLoadFinished clears it, and only when every bit is clear is the merged adapter
 * attached and the empty state decided. Bus events for model, note and registration changes
 * trigger reloads or a redraw of the event rows.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userdata.NoteTable;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationStatusHolder;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SqlCursorLoader;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import com.squareup.otto.Subscribe;

public class IndexFragment extends BaseConnectionFragment
{
    /**
     * Event adapter
     */
    private EventAdapter eventAdapter;

    /**
     * Venue adapter
     */
    private VenueCursorAdapter venueAdapter;

    /**
     * IndexAdapter
     */
    private IndexWithSubtitlesAdapter indexAdapter;

    /**
     * Attendee Adapter
     */
    private AttendeeAdapter attendeeAdapter;

    /**
     * Type filters
     */
    private String [] typeFilters = new String[0];

    /**
     * Pending loads
     */
    private int pendingLoads;

    /**
     * Loader manager
     */
    private LoaderManager loaderManager;

    /**
     * Has data
     */
    private boolean hasData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderManager = LoaderManager.getInstance(this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The ids double as bit flags in pendingLoads, so each must stay a distinct power of two.
        switch (id) {
            case 1:
                return NoteTable.createEventsLoader(getActivity(), typeFilters);

            case 2:
                return NoteTable.createIndexLoader(getActivity(), typeFilters);

            case 4:
                return NoteTable.createVenuesLoader(getActivity(), typeFilters);

            case 8:
                return NoteTable.createAttendeesLoader(getActivity(), typeFilters);
        }

        // Unknown ids get an empty cursor loader rather than null.
        return SqlCursorLoader.createEmpty(getAppContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                eventAdapter.changeCursor(data);
                pendingLoads ^= 1;
                break;

            case 2:
                indexAdapter.changeCursor(data);
                pendingLoads ^= 2;
                break;

            case 4:
                venueAdapter.changeCursor(data);
                pendingLoads ^= 4;
                break;

            case 8:
                // The attendee loader can run even when setupContent added no attendee section,
                // because startLoader checks shouldLoadAttendees again; its cursor is then not
                // shown, but its bit is still cleared.
                if (attendeeAdapter != null) {
                    attendeeAdapter.changeCursor(data);
                }
                pendingLoads ^= 8;
                break;
        }

        // Combined with OR, so a later empty result cannot clear data that an earlier loader found
        // in the same round.
        hasData |= (data != null && data.getCount() > 0);

        // Update it
        if (pendingLoads == 0) {
            // Reached only after the last outstanding loader finishes. For example, with attendees
            // startLoader leaves 1|2|4|8 = 15; events finishing gives 14, index gives 12, venues
            // gives 8, attendees gives 0, and only then is the list shown.
            setListAdapter(adapter);
            setLoadingState(true);
            updateEmptyState(hasData);
        }
    }

    @Override
    protected void startLoader() {
        // Reset first so the bits and the data flag reflect only the loaders started in this
        // round.
        hasData = false;
        pendingLoads = 0;

        // If the database is not ready, nothing is restarted and pendingLoads stays 0, so
        // onLoadFinished is not reached for this round.
        if (com.selbero.azimov.model.DatabaseProvider.isReady()) {
            loaderManager.restartLoader(1, null, this);
            pendingLoads |= 1;
            loaderManager.restartLoader(2, null, this);
            pendingLoads |= 2;
            loaderManager.restartLoader(4, null, this);
            pendingLoads |= 4;

            if (shouldLoadAttendees()) {
                loaderManager.restartLoader(8, null, this);
                pendingLoads |= 8;
            }
        }
    }

    /**
     * @return true if should load attendees
     */
    public boolean shouldLoadAttendees() {
        AttendeeApi api = AttendeeApi.getInstance();
        return api.isFullyLoggedIn() && api.isAttendeeListEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter is created in setupContent; before that, there are no section adapters to
        // receive results.
        if (adapter != null) {
            startLoader();
        }
    }

    @Override
    protected SqlCursorLoader createDataSource() {
        return null;
    }

    @Override
    public void setupContent() {
        if (adapter == null) {
            Bundle args = getArguments();

            if (args != null) {
                // Whatever array the arguments hold under "type" becomes the filter for all four
                // loaders, including null when the key is absent.
                typeFilters = args.getStringArray("type");
            }

            // Sections appear in the order they are added: events, index, venues, then attendees.
            adapter = new com.commonsware.cwac.merge.MergeAdapter();

            // Group the index adapters

            eventAdapter = ProductManager.getInstance().createCursorItem(getActivity(), null,
                v -> {
                    // The clicked row's tag carries the event id, which is read back to dispatch
                    // that event.
                    long id = EventAdapter.getIdFromTag(v);
                    ActionDispatcher.dispatch(new Event(id));
                });

            eventAdapter.setShowTimeHeaders(true);
            eventAdapter.setCompactTime(false);

            adapter.addAdapter(eventAdapter);

            indexAdapter = new IndexWithSubtitlesAdapter(getActivity(), true);

            // With the default header setting, the index section is flat with a fixed subtitle
            // column; otherwise, grouping and tier titles follow two separate settings.
            if (SettingsKt.isFavNotesIndexDefaultHeaderUsed()) {
                indexAdapter.setGrouped(false);
                indexAdapter.setSubtitleColumn(SemanticStrings.searchIndexHeaderM());
            }
            else {
                indexAdapter.setGrouped(SettingsKt.isFavoritesIndexAutoHeaderShown());
                indexAdapter.setShowTitle(SettingsKt.isFavoritesIndexTierHeaderShown());
            }

            adapter.addAdapter(indexAdapter);

            venueAdapter = new VenueCursorAdapter(this);
            venueAdapter.setSearchText(SemanticStrings.searchVenueHeaderM());

            adapter.addAdapter(venueAdapter);

            // The attendee section can be added only here, at first setup, and addAttendeeSection
            // guards against a second copy.
            if (shouldLoadAttendees()) {
                addAttendeeSection();
            }

            setListAdapter(adapter);
            // The list stays hidden until the first round of loaders has finished.
            setLoadingState(false);
        }

        // Runs on every setup call, including when the adapters already exist, so the content is
        // queried again.
        startLoader();
    }

    /**
     * Add a section for attendee list
     */
    private void addAttendeeSection() {
        if (attendeeAdapter == null) {
            attendeeAdapter = new AttendeeAdapter(getActivity());
            attendeeAdapter.setSearchQuery(SemanticStrings.attendeeListAttendeesTitle());
            adapter.addAdapter(attendeeAdapter);
        }
    }

    @Override
    public Drawable getEmptyIcon() {
        return null;
    }

    @Override
    public String getEmptySubtitle() {
        return SemanticStrings.notesEmptySubtitle();
    }

    @Override
    public String getEmptyTitle() {
        return SemanticStrings.notesEmptyTitle();
    }

    @Subscribe
    public void onStatusChange(ModelGroup event) {
        // reloadData calls the overridden startLoader, so all section loaders restart.
        reloadData();
    }

    // Ignore static index
    @Override
    public CharSequence getTitle() {
    	return "";
    }

    @Subscribe
    public void onNoteChanged(NoteTable.NoteSyncedEvent changed) {
        startLoader();
    }

    @Subscribe
    public void onRegistrationStateChanged(RegistrationStatusHolder holder) {
        if (eventAdapter != null) {
            // Only redraws the existing event rows; no query is run again.
            eventAdapter.notifyDataSetChanged();
        }
    }
}
