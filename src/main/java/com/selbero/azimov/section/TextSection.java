/*
 * Lists an attendee's favorite events, loaded from FriendsDatabase, with an EventAdapter that
 * shows time headers. The section is attached only when the legacy helper reports enabled and the
 * database holds friend links for that attendee; otherwise it reports NOT_ATTACHED. Tapping a row
 * builds an Event from the id in the view's tag and opens it. An empty result shows a padded text
 * message instead of rows.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.AzimovTextView;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;

/**
 * Lists the favorite events of an attendee
 */
public class TextSection extends ListSection {

    /**
     * This one listener instance is shared by every adapter this section creates.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = EventAdapter.getIdFromTag(v);
            new Event(id).openEvent();
        }
    };

    /**
     * Section constructor
     *
     * @param section  the section object
     * @param tabHost  the tab host
     * @param dataType the attendee
     */
    public TextSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    /**
     * Returns the attendee attached to this section.
     *
     * @return the attached attendee
     */
    private Attendee getAttendee() {
        // The cast assumes the section was created for an Attendee; another item type throws
        // ClassCastException here, which reaches both onCreateLoader and getStatus.
        return (Attendee)item;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return FriendsDatabase.getInstance().getAttendeeFavorites(getAttendee());
    }

    @Override
    protected View getEmptyView() {
        TextView textView = new AzimovTextView(context);
        textView.setPadding(5, 5, 5, 5);
        textView.setText(SemanticStrings.detailsFriendScheduleEmptyMessage());
        return textView;
    }

    @Override
    protected CursorAdapter2 createAdapter() {
        FragmentActivity activity = getActivity();
        // Null is returned when no activity is attached.
        EventAdapter adapter = null;
        if (null != activity) {
            adapter = new EventAdapter(activity, null, clickListener);
            adapter.setShowTimeHeaders(true);
        }
        return adapter;
    }

    /**
     * Returns whether the section is visible or not
     *
     * @return the status
     */
    @Override
    public CursorItem.Visibility getStatus() {
        // The legacy check runs first, so the friend-link query is skipped whenever it is
        // disabled.
        if (ProductManager.getInstance().createLegacyHelper().isEnabled() && FriendsDatabase.getInstance().hasFriendLinks(getAttendee())) {
            return super.getStatus();
        } else {
            return CursorItem.Visibility.NOT_ATTACHED;
        }
    }

    /**
     * Reports collapsed whatever state the base class keeps.
     */
    @Override
    public boolean isExpanded() {
        return false;
    }
}
