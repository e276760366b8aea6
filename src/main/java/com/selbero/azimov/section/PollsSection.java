package com.selbero.azimov.section;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.types.CountType;
import com.selbero.azimov.fragments.PollListFragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

import com.squareup.otto.Subscribe;

import app.config.SemanticStrings;

/**
 * Section hosting the live polls fragment
 *
 */
public class PollsSection extends FragmentSection{
    // Constructor
    public PollsSection(Cursor cursor, TabHost host, DataObject detailsObject) {
        super(cursor, host, detailsObject);
    }

    @Override
    protected int getContainerId() {
        // Polls use their own container id, separate from the messages section.
        return ResourceIds2.pollsContainer;
    }

    @Override
    protected Fragment createFragment() {
        return new PollListFragment();
    }

    @Override
    protected String getHeaderTitle() {
        return SemanticStrings.sessionLivePollsLoginTitle();
    }

    @Override
    protected int getPictureResId() {
        return ResourceIds.pollsPicture;
    }

    /**
     * This only delegates to the superclass. The override exists so that the method on this class
     * carries the @Subscribe annotation.
     */
    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeApi.ChangedEvent e) {
        super.onAttendeeDbDownload(e);
    }

    /**
     * Same as above: it delegates unchanged and adds the @Subscribe annotation on this class.
     */
    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent e) {
        super.onAttendeeLogin(e);
    }

    @Override
    protected CountType getSectionType() {
        // Ties this section to the polls count type.
        return CountType.polls;
    }
}
