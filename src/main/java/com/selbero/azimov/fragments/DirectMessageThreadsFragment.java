package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.adapter.DirectMessageInboxAdapter;
import com.selbero.azimov.adapter.EmptyStateAdapter;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.updates.DirectMessageInboxScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.userdata.DirectMessages;
import com.selbero.azimov.services.AttendeeMessagingApi;

import app.config.SemanticStrings;

import com.squareup.otto.Subscribe;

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
        LoaderManager.getInstance(this).restartLoader(0, null, this);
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
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        // Drops the adapter's cursor when the loader resets.
        if (threadAdapter != null) {
            // reset
            threadAdapter.swapCursor(null);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // fetch the inbox items
        return DirectMessages.getInbox(getAppContext());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        // Requires setupContent to have created threadAdapter before the first load finishes.
        threadAdapter.swapCursor(data);

        // update state
        updateEmptyState(data);

        // Content is hidden in setupContent and shown only once the first load has finished.
        setListShown(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // load
        loadThreads();

        // sync the messages
        if (NetworkUtils.isConnected()) {
            // The local load above runs regardless, so stored threads still show offline, and only
            // the network sync depends on connectivity.
            AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
        }

        // post track
        postScreenEvent();
    }

    @Override
    protected void setupContent() {
        // create our adapter
        com.commonsware.cwac.merge.MergeAdapter itemAdapter = new com.commonsware.cwac.merge.MergeAdapter();

        // the adapter
        threadAdapter = new DirectMessageInboxAdapter(this);
        // Thread rows come first and the empty-state row after them. The empty-state row starts
        // hidden so it does not show before the first load.
        itemAdapter.addAdapter(threadAdapter);

        // create our loading
        loadingAdapter = new EmptyStateAdapter(SemanticStrings.getNoMessagesText());
        loadingAdapter.hide();
        itemAdapter.addAdapter(loadingAdapter);

        // the content
        setListAdapter(itemAdapter);

        setListShown(false);
    }

    //--------------------------------------------
    // EVENTS
    //--------------------------------------------

    /**
     * A direct message thread has been read
     *
     * @param event event
     */
    @Subscribe
    public void onDirectMessageThreadRead(AttendeeMessagingApi.ProfileUpdateEvent event) {
        // simply re-load the thread entries
        loadThreads();
    }

    /**
     * A new direct message has been received
     */
    @Subscribe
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

        // Nothing is tracked unless both getNavigationRequest() and getContext() are non-null.
        if (getNavigationRequest() == null || getContext() == null) {
            return;
        }

        ScreenViewTracker.trackScreenViewAlternate(new DirectMessageInboxScreenView(getNavigationRequest()));
    }
}
