package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import c.q.a.a;

import com.selbero.azimov.adapter.DirectMessageInboxAdapter;
import com.selbero.azimov.adapter.EmptyStateAdapter;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.updates.DirectMessageInboxScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.userdata.DirectMessages;
import com.selbero.azimov.services.AttendeeMessagingApi;

import app.config.SemanticStrings;

import e.h.a.h_2;

/**
 * List that displays all the direct message threads
 */
public class DirectMessageThreadsFragment extends BaseDataFragment {

    /**
     * Loading adapter
     */
    private EmptyStateAdapter loadingAdapter;

    /**
     * The adapter for inbox items
     */
    private DirectMessageInboxAdapter threadAdapter;

    //--------------------------------------------
    // LOGIC
    //--------------------------------------------

    /**
     * Load the threads
     */
    private void loadThreads() {

        // restart
        a.c(this).f(0, null, this);
    }

    /**
     * Update the panel state
     *
     * @param cursor cursor
     */
    private void updateEmptyState(Cursor cursor) {

        // A null cursor or a count of 0 shows the empty-state row; any rows hide it.
        if (cursor == null || cursor.getCount() <= 0) {
            // show
            if (loadingAdapter != null) {
                loadingAdapter.show();
            }
        } else {
            // hide
            if (loadingAdapter != null) {
                loadingAdapter.hide();
            }
        }
    }

    //--------------------------------------------
    // OVERRIDES
    //--------------------------------------------

    @Override
    public void A0(c.q.b.c_2<Cursor> loader) {

        // Drops the adapter's cursor when the loader resets.
        if (threadAdapter != null) {
            // reset
            threadAdapter.swapCursor(null);
        }
    }

    @Override
    public c.q.b.c_2<Cursor> K(int id, Bundle args) {

        // fetch the inbox items
        return DirectMessages.getInbox(t0());
    }

    @Override
    public void H(c.q.b.c_2<Cursor> loader, Cursor data) {

        // Requires setupContent to have created threadAdapter before the first load finishes.
        threadAdapter.swapCursor(data);

        // update state
        updateEmptyState(data);

        // Content is hidden in setupContent and shown only once the first load has finished.
        setContentShown(true);
    }

    @Override
    public void c2() {
        super.c2();

        // load
        loadThreads();

        // sync the messages
        if (NetworkUtils.isConnected()) {
            // The local load above runs regardless, so stored threads still show offline, and only
            // the network sync depends on connectivity.
            AttendeeMessagingApi.getInstance().syncDirectMessages(t0());
        }

        // post track
        postScreenEvent();
    }

    @Override
    protected void setupContent() {
        // create our adapter
        e.a.a.a.a itemAdapter = new e.a.a.a.a();

        // the adapter
        threadAdapter = new DirectMessageInboxAdapter(this);
        // Thread rows come first and the empty-state row after them. The empty-state row starts
        // hidden so it does not show before the first load.
        itemAdapter.a(threadAdapter);

        // create our loading
        loadingAdapter = new EmptyStateAdapter(SemanticStrings.getNoMessagesText());
        loadingAdapter.hide();
        itemAdapter.a(loadingAdapter);

        // the content
        setAdapter(itemAdapter);

        setContentShown(false);
    }

    //--------------------------------------------
    // EVENTS
    //--------------------------------------------

    /**
     * A direct message thread has been read
     *
     * @param event event
     */
    @h_2
    public void onDirectMessageThreadRead(AttendeeMessagingApi.ProfileUpdateEvent event) {
        // simply re-load the thread entries
        loadThreads();
    }

    /**
     * A new direct message has been received
     */
    @h_2
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {
        // simply re-load the thread entries
        loadThreads();
    }

    //--------------------------------------------
    // SCREEN
    //--------------------------------------------

    /**
     * Post screen event
     */
    protected void postScreenEvent() {

        // Nothing is tracked unless both getNavigationRequest() and N0() are non-null.
        if (getNavigationRequest() == null || N0() == null) {
            return;
        }

        ScreenViewTracker.trackScreenViewAlternate(new DirectMessageInboxScreenView(getNavigationRequest()));
    }
}
