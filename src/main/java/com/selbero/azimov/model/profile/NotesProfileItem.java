/*
 * Notes tile, always visible, that routes to TabbedFragment and shows the number of stored notes
 * as its subtitle. DrawableProfileItem makes isLoginRequired() return true.
 */
package com.selbero.azimov.model.profile;

import android.content.Context;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.TabbedFragment;
import com.selbero.azimov.model.userdata.NoteTable;

public class NotesProfileItem extends DrawableProfileItem {

    public NotesProfileItem(String title) {
        super(title);
    }

    @Override
    public String getSubtitle(final Context context) {
        // Queried on each call, so the subtitle follows notes added or removed since the last
        // bind; zero shows "0".
        return "" + NoteTable.countNotes();
    }

    @Override
    public int getIconId() {
        return ResourceIds.ic_profile_notes;
    }

    @Override
    public NavigationRequest getRoute() {
        return NavigationRequest.forFragment(TabbedFragment.class);
    }

    @Override
    public boolean isVisible(Context context) {
        return true;
    }

    @Override
    protected String getBackgroundIconName() {
        return "my_profile_notes_bg";
    }

    @Override
    protected String getCircleIconName() {
        return "my_profile_notes_circle";
    }

}
