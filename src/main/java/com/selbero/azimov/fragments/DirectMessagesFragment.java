package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Ids;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.Strings;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.ConversationCursorAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userdata.DirectMessages;
import com.selbero.azimov.services.AttendeeMessagingApi;

import com.squareup.otto.Subscribe;

/**
 * Messages between two people
 */
public class DirectMessagesFragment extends CommentInputFragment {

    /*
     * Title
     */
    private TextView titleView;

    /**
     * Open the messages screen
     *
     * @param otherId other attendee
     */
    public static void openMessages(long otherId) {

        // open it
        NavigationRequest request = new NavigationRequest("/messages");

        // add the attendee id
        request.setItemId(Long.toString(otherId));

        // post it
        ActionDispatcher.post(request);
    }

    /**
     * fetch the current thread id
     *
     * @return int
     */
    private int currentThreadId() {

        // get the request
        NavigationRequest request = getRequest();
        // openMessages stores the other attendee's id as the item id, so the thread id and the
        // attendee id are the same number. For example, openMessages(42) yields 42 here. A missing
        // request or a non-numeric id gives -1.
        if (request != null) {
            String id = request.getItemId();
            if (UiUtils.isNumber(id)) {
                return Integer.parseInt(id);
            }
        }

        // non existent
        return -1;
    }

    //--------------------------------------------
    // BASE IMPLEMENTATION
    //--------------------------------------------

    @Override
    protected CursorAdapter2 createAdapter() {
        return new ConversationCursorAdapter(this);
    }

    @Override
    protected int getEmptyHint() {
        return Strings.direct_messages_empty;
    }

    /**
     * With no valid id, the conversation query runs with -1.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // load the conversation
        return DirectMessages.getConversation(getAppContext(), currentThreadId());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        super.onLoadFinished(loader, data);

        int threadId = currentThreadId();

        // Runs after every load, including reloads triggered by the bus events below.
        AttendeeMessagingApi.getInstance().updateProfile(getAppContext(), threadId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Attempt to send a message
     *
     * @param message msg
     */
    @Override
    protected void submitMessage(String message) {

        // send it
        DirectMessages.sendMessage(currentThreadId(), message);
    }

    /**
     * On the menu action
     */
    @Override
    protected void onMenuAction() {

        // sync the messages
        AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
    }

    /**
     * Layout ID
     *
     * @return int
     */
    protected int getLayoutId() {
        return Layouts.direct_messages;
    }

    /**
     * On view created
     *
     * @param view               view
     * @param savedInstanceState bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the title
        titleView = view.findViewById(Ids.conversation_title);
    }

    //--------------------------------------------
    // EVENTS
    //--------------------------------------------

    /**
     * A new direct message has been received
     */
    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {

        // Reloads only when the received ids include this thread's id.
        if (event.userIds.contains(currentThreadId())) {
            // reload the content
            startLoader();
        }
    }

    /**
     * A pending thread has been sent
     */
    @Subscribe
    public void onPendingDirectMessageSent(AttendeeMessagingApi.MessagesSyncedEvent event) {

        // Reloads on every sync, whether or not this thread was involved.
        startLoader();
    }

    //--------------------------------------------
    // OTHER
    //--------------------------------------------

    /**
     * Restore state of fragment
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // fetch the attendee name
        int attendeeId = currentThreadId();
        Attendee attendee = new Attendee(attendeeId);

        // name the title
        String name = attendee.name();

        // update title
        if (hasToolbar()) {
            // With a toolbar, the name moves to the toolbar and the in-layout title is hidden.
            // titleView must already be bound by onViewCreated.
            getToolbar().setTitle(name);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(name);
        }

        NavigationRequest request = getRequest();
        if (request != null) {
            // pending message ?
            String pending = request.getPendingMessage();
            // A pending message is applied only when it is non-empty.
            if (!TextUtils.isEmpty(pending)) {
                applyPendingMessage(pending);
            }
        }
    }

    @Override
    public boolean shouldTrackStart() {
        return true;
    }
}
