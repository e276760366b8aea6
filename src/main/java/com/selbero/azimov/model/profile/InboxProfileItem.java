/*
 * Inbox tile, shown only when instant messaging is enabled and its preference can be read. It
 * routes to "/inbox" and shows the unread direct-message count as its subtitle.
 * DrawableProfileItem makes isLoginRequired() return true.
 */
package com.selbero.azimov.model.profile;

import android.content.Context;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.userdata.DirectMessages;
import com.selbero.azimov.services.AttendeeMessagingApi;

public class InboxProfileItem extends DrawableProfileItem {

    public InboxProfileItem(String title) {
        super(title);
    }

    @Override
    public boolean isVisible(Context context) {
        return AttendeeMessagingApi.isInstantMessagingEnabled(context)
                && AttendeeMessagingApi.canReadInstantPref();
    }

    @Override
    public String getSubtitle(Context context) {
        // The count is turned into text, so no unread messages shows "0", not an empty subtitle.
        return "" + DirectMessages.countUnread();
    }

    @Override
    public int getIconId() {
        return ResourceIds.ic_profile_inbox;
    }

    @Override
    public NavigationRequest getRoute() {
        return NavigationRequest.fromPath("/inbox");
    }

    @Override
    protected String getBackgroundIconName() {
        // Background and circle names are looked up as drawables, falling back to the default
        // profile images when absent.
        return "my_profile_inbox_bg";
    }

    @Override
    protected String getCircleIconName() {
        return "my_profile_inbox_circle";
    }

}
