package com.selbero.azimov.section;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.types.CountType;
import com.selbero.azimov.fragments.StreamMessagesFragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

import com.squareup.otto.Subscribe;

import app.config.SemanticStrings;

/**
 * Section hosting the stream messages fragment
 *
 */
public class MessagesSection extends FragmentSection{
    // Constructor
    public MessagesSection(Cursor cursor, TabHost host, DataObject detailsObject) {
        super(cursor, host, detailsObject);
    }

    @Override
    protected int getContainerId() {
        // Messages use their own container id, separate from the polls section.
        return ResourceIds2.messagesContainer;
    }

    @Override
    protected Fragment createFragment() {
        return new StreamMessagesFragment();
    }

    @Override
    protected String getHeaderTitle() {
        return SemanticStrings.sessionLiveStreamLoginTitle();
    }

    @Override
    protected int getPictureResId() {
        return ResourceIds.messagesPicture;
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
        // Ties this section to the messages count type.
        return CountType.messages;
    }
}
