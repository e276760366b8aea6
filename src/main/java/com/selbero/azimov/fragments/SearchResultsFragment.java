/*
 * Shows search results as stacked sections in one merged list: one section per event category, one
 * per index category, a venue section and an attendee section. Each section is turned on by a
 * setting, and the attendee section also needs the attendee list to be enabled. addSections builds
 * one adapter per section, restartLoader starts one loader per section for the current query, and
 * onLoadFinished routes each cursor to its section's adapter, sets the section title and may
 * record an analytics event. Queries arrive through the bus while the fragment is started and go
 * to onQueryChanged. A registration change redraws the event sections.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import app.analytics.events.search.results.SearchResultsEvent;
import app.analytics.AnalyticsComponent;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.selbero.azimov.access.IndexCode;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.SearchLoaders;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationStatusHolder;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader ids encode the section: 100+i is event category i, 200 is venues, 300+i is index category
 * i, and 400 is attendees. createSearchLoader, onLoadFinished and onLoaderReset decode the id this way, and restartLoader
 * creates the ids this way.
 */
@SuppressWarnings("deprecation")
public class SearchResultsFragment extends SearchableListFragment {

    /**
     * eventCategories[i] pairs with eventAdapters[i] and loader 100+i. Once addSessionSections has
     * run, it holds at least one entry.
     */
    private String eventCategories[];
    private List<EventAdapter> eventAdapters;
    /**
     * indexCategories[i] pairs with indexAdapters[i] and loader 300+i. Once addEntitySections has
     * run, it holds at least one entry.
     */
    protected String indexCategories[];
    protected List<IndexWithSubtitlesAdapter> indexAdapters;
    private AttendeeAdapter attendeeAdapter;
    protected VenueCursorAdapter venueAdapter = null;

    /**
     * Stays -1 unless newInstance sets it. The value is passed unchanged to the event and index
     * searches.
     */
    private Long eventId = -1L;

    public static SearchResultsFragment newInstance(long eventId) {
        SearchResultsFragment f = new SearchResultsFragment();
        f.eventId = eventId;
        return f;
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int i, String query) {

        // An empty query still gets a loader from createEmpty instead of a database search, so
        // every section loader has something to run.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        String category = null;
        String[] extraWhere = null;

        // The 400 check comes before the >= 300 branch because 400 also satisfies >= 300. Ids from
        // 201 to 299, and any below 100, reach the final return of null.
        if (i >= 100 && i < 200) {

            i -= 100;

            // When categories are hidden, category stays null, so the single fallback section
            // passes no category to the search.
            if (SettingsKt.isSearchEventCategoryShown()) {
                category = eventCategories[i];
            }

            return SearchLoaders.searchEvents(
                    getActivity(),
                    query,
                    eventId,
                    category);

        } else if (i == 200) {
            return SearchLoaders.searchVenues(getActivity(),
                    "", "", query);

        } else if (i == 400) {
            return Attendee.searchAttendees(getAppContext(), query);

        } else if (i >= 300) {

            i -= 300;

            if (SettingsKt.isSearchEventTypeCategoryShown()) {
                category = indexCategories[i];
            }

            // When no attendee is present, the configured extra filter applies. A stored index
            // code, checked next, replaces it entirely, because extraWhere is reassigned rather
            // than appended to.
            if (!AttendeeApi.getInstance().hasAttendee()) {
                extraWhere = new String[]{SettingsKt.getSearchIndexExtraWhere()};
            }

            IndexCode indexCode = new IndexCode();
            if (indexCode.hasCode()) {
                extraWhere = new String[]{indexCode.getCode()};
            }

            return SearchLoaders.searchIndex(
                    getActivity(),
                    query, eventId, category, extraWhere);
        }

        return null;
    }

    @Override
    protected int getMinQueryLength() {
        return SettingsKt.getSearchMinChar();
    }

    /**
     * Categories come from Event.getGroupNames only when they are shown. If they are hidden, or
     * none are returned, a single section with the generic header is used, so the loop always adds
     * at least one adapter.
     */
    private void addSessionSections(com.commonsware.cwac.merge.MergeAdapter adapter) {

        // Prepare adapters for all the categories of events
        if (SettingsKt.isSearchEventCategoryShown()) {
            eventCategories = Event.getGroupNames(getActivity());
        } else {
            eventCategories = null;
        }

        if (eventCategories == null || eventCategories.length == 0) {
            eventCategories = new String[]{SemanticStrings.searchEventHeaderM()};
        }

        // Create a CursorAdapter for each category
        eventAdapters = new ArrayList<>(eventCategories.length);
        for (int i = 0; i < eventCategories.length; i++) {
            // Each row click reads the event id from the tapped view's tag and opens that event
            // directly.
            EventAdapter ea = ProductManager.getInstance().createCursorAdapter(getActivity(), null,
                    v -> {
                        long id = EventAdapter.getIdFromTag(v);
                        Event m = new Event(id);
                        m.openEvent();
                    });

            ea.setCompactTime(true);
            ea.setShowDetailsHeader(true);
            ea.setCollapsible(false);

            eventAdapters.add(ea);
            // Adapters are added in category order, so position i in the merged list's event block
            // matches loader id 100+i.
            adapter.addAdapter(ea);
        }
    }

    /**
     * Uses the same fallback as the event sections: at least one index adapter always exists, and
     * indexAdapters[i] is paired with loader 300+i.
     */
    protected void addEntitySections(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // Prepare adapters for all the categories of entities
        if (SettingsKt.isSearchEventTypeCategoryShown()) {
            indexCategories = EventType.getGroupNames();
        } else {
            indexCategories = null;
        }
        if (indexCategories == null || indexCategories.length == 0) {
            indexCategories = new String[]{SemanticStrings.searchIndexHeaderM()};
        }

        indexAdapters = new ArrayList<>(indexCategories.length);
        for (int i = 0; i < indexCategories.length; i++) {
            IndexWithSubtitlesAdapter a = new IndexWithSubtitlesAdapter(getActivity(), true);
            a.setCollapsible(false);
            indexAdapters.add(a);
            adapter.addAdapter(a);
        }
    }

    protected void addVenueSection(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // Prepare adapters
        venueAdapter = new VenueCursorAdapter(this);
        venueAdapter.setCollapsible(false);
        adapter.addAdapter(venueAdapter);
    }

    private void addAttendeeSection(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // Prepare adapters
        attendeeAdapter = new AttendeeAdapter(getActivity());
        adapter.addAdapter(attendeeAdapter);
    }

    @Override
    protected void addSections(com.commonsware.cwac.merge.MergeAdapter adapter) {

        // The order in the merged list is events, then index, then venues, then attendees. This
        // order is fixed by these calls, not by loader ids.
        if (SettingsKt.isEventSearchEnabled()) {
            addSessionSections(adapter);
        }

        if (SettingsKt.isIndexSearchEnabled()) {
            addEntitySections(adapter);
        }

        if (SettingsKt.isVenueSearchEnabled()) {
            // Prepare adapters
            addVenueSection(adapter);
        }

        if (isAttendeeSectionEnabled()) {
            addAttendeeSection(adapter);
        }
    }

    protected void trackSearchResults(String category, int count) {
        // Analytics
        if (lastQuery.length() > getMinQueryLength()) {
            ProductManager.getInstance().getComponent(AnalyticsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .track(new SearchResultsEvent(lastQuery, category, count), ItemInitializer.INSTANCE);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // Results are dropped when isAdded() returns false or the cursor is null.
        if (!isAdded() || cursor == null) {
            return;
        }

        // The id selects the section. For example, id 302 updates the title, loading state and
        // cursor of indexAdapters[2] and uses indexCategories[2] as the title.
        int i = loader.getId();

        if (i >= 100 && i < 200) {
            // session
            i -= 100;
            eventAdapters.get(i).setSectionTitle(formatSectionTitle(cursor.getCount(), eventCategories[i]));
            eventAdapters.get(i).setLoading(false);
            eventAdapters.get(i).changeCursor(cursor);
            trackSearchResults("session", cursor.getCount());
        } else if (i == 200) {
            venueAdapter.setSectionTitle(formatSectionTitle(cursor.getCount(), SemanticStrings.searchVenueHeaderM()));
            venueAdapter.setLoading(false);
            venueAdapter.changeCursor(cursor);
            trackSearchResults("venue", cursor.getCount());
        } else if (i == 400) {
            attendeeAdapter.setSectionTitle(formatSectionTitle(cursor.getCount(), SemanticStrings.attendeeSearchHeader()));
            attendeeAdapter.changeCursor(cursor);
            trackSearchResults("attendee", cursor.getCount());
        } else if (i >= 300) {
            i -= 300;
            // Index results are shown ungrouped in the search list.
            indexAdapters.get(i).setGrouped(false);
            indexAdapters.get(i).setSectionTitle(formatSectionTitle(cursor.getCount(), indexCategories[i]));
            indexAdapters.get(i).setLoading(false);
            indexAdapters.get(i).changeCursor(cursor);
            trackSearchResults("entity", cursor.getCount());
        }

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        int i = loader.getId();

        // Only the cursor of the section matching the id is detached, using the same id decoding
        // as onLoadFinished, so the adapter stops using data the loader is releasing.
        if (i >= 100 && i < 200) {

            // session
            i -= 100;
            EventAdapter adapter = eventAdapters.get(i);
            if (adapter != null) {
                adapter.changeCursor(null);
            }

        } else if (i == 200) {
            if (venueAdapter != null) {
                venueAdapter.changeCursor(null);
            }
        } else if (i == 400) {
            if (attendeeAdapter != null) {
                attendeeAdapter.changeCursor(null);
            }
        } else if (i >= 300) {
            i -= 300;
            IndexWithSubtitlesAdapter adapter = indexAdapters.get(i);
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }
    }

    @Override
    public void onStart() {
        // Registered after super and unregistered before super, so bus callbacks only arrive
        // between onStart and onStop.
        super.onStart();
        // Register event bus
        MainThreadBus.register(this);
    }

    @Override
    public void onStop() {
        // Unregister event bus
        MainThreadBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Refreshes the event lists when the registration state changes.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onRegistrationStateChanged(RegistrationStatusHolder event) {
        // Only notifies the adapters, so rows redraw against their current cursors without running
        // a new query.
        if (eventAdapters != null && !eventAdapters.isEmpty()) {
            for (BaseAdapter adapter : eventAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void restartLoader(Bundle args) {
        // The ids must match the adapters built in addSections. The event and index loops read the
        // category arrays set there, so addSections must have run first when those searches are
        // enabled.
        int loaderId = 0;

        if (SettingsKt.isEventSearchEnabled()) {
            for (int i = 0; i < eventCategories.length; i++) {
                loaderId = i + 100;
                androidx.loader.app.LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
            }
        }

        if (SettingsKt.isVenueSearchEnabled()) {
            loaderId = 200;
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
        }

        if  (SettingsKt.isIndexSearchEnabled()) {
            int index = 300;
            for (int i = 0; i < indexCategories.length; i++) {
                loaderId = index + i;
                androidx.loader.app.LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
            }
        }

        // The attendee loader starts only if addSections built the attendee adapter, even when the
        // section is enabled at this moment.
        if (isAttendeeSectionEnabled() && attendeeAdapter != null) {
            loaderId = 400;
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
        }
    }

    private boolean isAttendeeSectionEnabled() {
        return SettingsKt.isAttendeeSearchEnabled() &&
                AttendeeApi.getInstance().isAttendeeListEnabled();
    }

    /**
     * Listening to a search text change event, should trigger a request of performing
     * a search
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onSearchTextAvailable(SearchQuery query) {
        // Passes the query from the bus straight to the base class's onQueryChanged.
        onQueryChanged(query);
    }
}
