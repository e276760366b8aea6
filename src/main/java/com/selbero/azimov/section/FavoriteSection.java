/*
 * Lists an attendee's favorite sessions and reloads it whenever a ModelGroup event arrives on the
 * main-thread bus while the section is resumed. startLoader is overridden: it builds the favorites
 * query on the disk executor, stores it in the loader field, and then runs the base startLoader on
 * the main thread. The base startLoader leads to onCreateLoader, which wraps that query in a SQL
 * cursor loader. Tapping a row opens the event whose id the view's tag carries.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AppExecutors;

import com.squareup.otto.Subscribe;

/**
 * Integrates with ModelGroup events to update the contents of the favorites section.
 */
public class FavoriteSection extends ListSection implements Lifecycle {
    private final View.OnClickListener favoriteClickListener = (view) -> {
        long id = EventAdapter.getIdFromTag(view);
        Event event = new Event(id);
        event.openEvent();
    };
    /**
     * This field is written on the disk thread and read by onCreateLoader on the main thread; the
     * post in loadFavorites makes sure it is set before the base loader starts.
     */
    public QueryBuilder loader;

    public FavoriteSection(Cursor cursor, TabHost tabContainer, DataObject item) {
        super(cursor, tabContainer, item);
    }

    private void refreshBase() {
        // This calls the base startLoader directly, because the override would send the work back
        // to the disk executor again.
        super.startLoader();
    }

    private void loadFavorites() {
        // The item must be an Attendee; any other type fails the cast on the disk thread.
        this.loader = FriendsDatabase.getInstance().getFavoriteSessionsQuery((Attendee) item);
        UiUtils.runOnMainThread(() -> refreshBase());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SqlCursorLoader(Controller.getAppContext(), loader, DatabaseProvider.getInstance().getDatabase());
    }

    @Override
    protected void startLoader() {
        AppExecutors.getDisk().execute(() -> loadFavorites());
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        } else {
            return new EventAdapter(activity, null, favoriteClickListener);
        }
    }

    @Override
    public void onResume() {
        // Registration here and removal in onPause limit change events to the time the section is
        // resumed.
        MainThreadBus.register(this);
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    @Override
    public CursorItem.Visibility getStatus() {
        return super.getStatus();
    }

    @Subscribe
    public void onFavoriteChange(ModelGroup favoriteEvent) {
        // Each favorite change rebuilds the query and restarts the loader, so the list shows the
        // current favorites.
        startLoader();
    }
}
