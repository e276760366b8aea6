/*
 * Lists the friends returned by FriendsDatabase.getSharedFriends through loader 0. setupContent
 * builds the adapter and restarts the loader, onCreateLoader supplies the query, and the finish
 * and reset callbacks hand the adapter the new cursor or null.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.Attendee;

import app.base.FeatureCallback;

/**
 * The user's social network friends who share their data (attendee tabs FB_FRIENDS and
 * LI_FRIENDS). Tapping a friend who is an attendee opens that attendee.
 */
public class SocialFriendsFragment extends BaseDataFragment {

    private FriendAdapter adapter;

    @Override
    protected void setupContent() {
        adapter = new FriendAdapter(getActivity(), v -> {
            // The tapped row's tag holds a FeatureCallback whose id is a social id, not an
            // attendee serial. A friend with no matching attendee gives null, and the tap then
            // does nothing.
            Attendee attendee = FriendsDatabase.getInstance().findAttendeeBySocialId(((FeatureCallback) v.getTag()).id);
            if (attendee != null) {
                ActionDispatcher.dispatch(attendee);
            }
        });
        setListAdapter(adapter);
        // restartLoader drops any earlier loader 0, so each setupContent call queries again. The
        // adapter is assigned above first because onLoadFinished writes to it.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return FriendsDatabase.getInstance().getSharedFriends(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.setCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null keeps the adapter from reading a cursor the loader is about to close.
        adapter.setCursor(null);
    }
}
