package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.events.FlagState;
import com.selbero.azimov.events.FlagStateAlt;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.services.RegistrationStatusHolder;

import app.component.shortcut.ProductManager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;

/**
 * Event list fragment - loads favorite events
 * Relies heavily on event adapter to provide correct positioning
 */
public class EventListFragment extends BaseConnectionFragment {


    /**
     * True means the next load scrolls to the current event. reloadData sets it false so a reload
     * after a change keeps the position; the load that follows sets it back to true.
     */
    protected boolean skipNextUpdate = true;

    /**
     * Click listener
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ListView view = getListView();

            // Starts the details activity
            long eventSerial = EventAdapter.getIdFromTag(v);
            if (eventSerial > 0 && view != null) {
                selectedPosition = view.getPositionForView(v);
                // Header rows are subtracted so selectedPosition is an index into the adapter rows,
                // not list rows.
                selectedPosition = selectedPosition - view.getHeaderViewsCount();
                new Event(eventSerial).openEvent();
            }
        }

    };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // skip adding to the new position, since the event is removed from favorites - we need other method to scroll past the favorite
        if (skipNextUpdate) {
            // The difference in counts covers rows the wrapping adapter adds. Cursor position 5,
            // list count 12 and event count 10 scroll to 7.
            scrollToPosition(Event.findCurrentPosition(data) + getListView().getAdapter().getCount() - cursorAdapter.getCount());
        } else {
            skipNextUpdate = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SqlCursorLoader createDataSource() {
        // The fragment must be created with arguments; a missing "type" array means no type filter.
        String[] types = getArguments().getStringArray("type");
        return EventFavorites.getFavoriteEventsLoader(Controller.getAppContext(), types == null ? new String[0] : types);
    }

    @Override
    protected void reloadData() {
        skipNextUpdate = false;
        super.reloadData();
    }

    @Override
    public void setupContent() {
        // The attachLoader hook runs before the event adapter is created. The list stays hidden
        // until startLoader delivers.
        super.setupContent();

        // inject loader
        attachLoader(adapter);

        // create adapter
        cursorAdapter = ProductManager.getInstance().createCursorAdapter(getActivity(), null, itemClickListener);
        ((EventAdapter) cursorAdapter).enableActionButton();
        ((EventAdapter) cursorAdapter).setShowTimeHeaders(true);
        ((EventAdapter) cursorAdapter).setCompactTime(false);

        adapter.addAdapter(cursorAdapter);

        setListShown(false);

        // load
        startLoader();
    }

    protected void scrollToPosition(int position) {
        getListView().setSelection(position);
    }

    /**
     * Inject loader
     */
    protected void attachLoader(MergeAdapter adapter) {

    }

    /**
     * Calendar changed, removed, or added
     */
    @Subscribe
    public void onCalendarChange(FlagState event) {
        reloadData();
    }

    /**
     * Registration state changed
     */
    @Subscribe
    public void onRegistrationStateChanged(RegistrationStatusHolder event) {
        // Redraws existing rows only; no reload.
        cursorAdapter.notifyDataSetChanged();
    }

    /**
     * Favorite changes triggers reorder
     */
    @Subscribe
    public void onStatusChange(ModelGroup event) {
        reloadData();
    }

    /**
     * Reminders changes triggers reorder
     */
    @Subscribe
    public void onReminderChange(FlagStateAlt event) {
        reloadData();
    }

    @Override
    public Drawable getEmptyIcon() {
        ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(getContext());
        builder.setIcon(ResourceIds.ic_empty_events);
        return builder.build();
    }
}
