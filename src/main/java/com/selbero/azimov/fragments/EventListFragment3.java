package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.SessionListScreenView;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventQuery;

import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

/**
 * The fragment allows a user to view the list of
 * events
 *
 */
public class EventListFragment3
    extends ClickableListFragment {

    /**
     * The id of the category we are loading
     * the events for
     */
    protected long eventId = -1;

    /**
     * An optional start time filter
     */
    protected long startTime = -1;

    private Event.EventPhase timeFilter;

    private boolean favoritesOnly;

    private boolean showPastEvents;

    private boolean sortFromBottom;

    /**
     * Builds a loader only for id 0; any other id returns null. The query reads fields that
     * setupContent fills, so setupContent must run first.
     */
    @Override
    public androidx.loader.content.Loader < Cursor > onCreateLoader(
            int id,
            Bundle args) {
        androidx.loader.content.Loader < Cursor > loader = null;
        switch (id) {
            case 0 :
                // build the query and return
                EventQuery query = new EventQuery();
                query.setPhase(timeFilter);
                query.setStartTime(startTime);
                query.setSortColumn(
                        getSortColumn());
                query.setSortFromBottom(sortFromBottom);
                query.setShowPast(showPastEvents);
                // check the category id
                if (eventId != -1) {
                    // restrict to the category
                    query.addIdFilter(
                            String.valueOf(
                                    eventId));
                    if (favoritesOnly) {
                        query.addIdFilter(
                                null);
                        query.setSerial(eventId);
                    }
                }
                loader = query.build();
                break;
        }
        return loader;
    }

    /**
     * Gets the sort column
     * @return The sort column to use
     */
    private String getSortColumn() {
        return SettingsKt.getEventListOrderBy();
    }

    /**
     * Checks if the list is sorted by the start time
     * @return True if sorted by time, false otherwise
     */
    private boolean isSortedByStart() {
        // Sorted by start only when the order-by column is exactly "time_start".
        return getSortColumn()
                .equals("time_start");
    }

    /**
     * The title is the category name, or the generic list title when there is no category (-1). No
     * header is set if the title is empty.
     */
    protected void addShareAction() {
        String title = eventId != -1 ? EventCategory.getNameById(eventId) : getString(StringIds2.eventListTitle);
        if (!TextUtils.isEmpty(title)) {
            if (SettingsKt.isSubcategoryListHeadersEnabled()) {
                long parentId = EventCategory.getParentId(eventId);
                // A parent id of 0 means no parent, so no subtitle is shown.
                String parentTitle = parentId != 0 ? EventCategory.getNameById(parentId) : null;
                adapter.addView(ViewUtil.inflateTitleSubtitle(
                        getActivity(),
                        title,
                        parentTitle)
                );
            } else {
                adapter.addView(ViewUtil.DialogBuilder.create(
                        getActivity(),
                        title)
                        .build());
            }
        }
    }

    /**
     * Loader id 0 matches the only case onCreateLoader builds.
     */
    protected void initLoader() {
        LoaderManager.getInstance(
                this
        )
                .restartLoader(
                        0,
                        null,
                        this
                );
    }

    /**
     * Passes true when the list is not sorted by start time.
     */
    protected Boolean getShowPastFilter() {
        return SettingsKt.isEventListScrollAlphaIndexerEnabled(!isSortedByStart());
    }

    /**
     * Reports the screen view for this list.
     */
    protected void postEventListRefresh() {
        if (getNavigationItem() != null && getContext() != null) {
            ScreenViewTracker.trackScreenViewAlternate(new SessionListScreenView(getNavigationItem()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        postEventListRefresh();
    }

    /**
     * Filters are read from the navigation request before the loader starts. Long.parseLong throws
     * on a non-numeric event id.
     */
    @Override
    public void setupContent() {
        super.setupContent();
        // the event filter
        NavigationRequest request = getNavigationItem();
        if (request != null) {
            // grab the category id (target_id, as the category list sets it)
            String eventId_ = request.getTargetId();
            if (!TextUtils.isEmpty(
                    eventId_)) {
                this.eventId = Long.parseLong(
                        eventId_);
            }
            // a start time filter, if available
            startTime = request.getStartTime();
            // favorites only
            favoritesOnly = request.isFavoritesOnly();
            // the phase
            String phase = request.getTimeFilter();
            if (!TextUtils.isEmpty(
                    phase)) {
                // "now" and "next" match in any letter case; any other value leaves timeFilter
                // null.
                if (phase.toLowerCase()
                        .equals(
                                "now")) {
                    timeFilter = Event.EventPhase.NOW;
                } else if (phase.toLowerCase()
                        .equals(
                                "next")) {
                    timeFilter = Event.EventPhase.FUTURE;
                }
            }
            String sortDirection = request.getSortDirection();
            if (!TextUtils.isEmpty(
                    sortDirection)) {
                // "bottom" in any letter case sorts from the bottom; any other value keeps the
                // default.
                if (sortDirection.toLowerCase()
                        .equals(
                                "bottom")) {
                    sortFromBottom = true;
                }
            }
            // show past as well
            showPastEvents = request.isShowPastEvents();
        }
        // also add the share action
        addShareAction();
        // The adapter starts with a null cursor; the loader supplies the data.
        EventAdapter eventAdapter = ProductManager.getInstance()
                .createCursorAdapter(
                        getActivity(),
                        null,
                        itemClickListener);
        // set compact time
        eventAdapter.setCompactTime(true);
        // Show name headers
        eventAdapter.setShowNameHeaders(
                SettingsKt.isEventListAlphaHeaderEnabled(!isSortedByStart()));
        eventAdapter.setUseNameColumn(
                getShowPastFilter()
        );
        // store
        cursorAdapter = eventAdapter;
        // set the adapter
        adapter.addAdapter(
                cursorAdapter);
        // init the loader
        initLoader();
    }

    /**
     * Bus subscriber that redraws the list only when the changed group contains an Event.
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChanged(ModelGroup modelGroup) {
        if (modelGroup.hasEntryOfType(Event.class)) {
            cursorAdapter.notifyDataSetChanged();
        }
    }

}
