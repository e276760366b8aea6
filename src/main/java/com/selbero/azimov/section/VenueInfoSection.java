/*
 * Shows a get-directions row for a venue item, with the venue's full address as its subtitle when
 * there is one, and opens a map at the venue's coordinates on tap. The venue, label and address
 * are resolved once in the constructor. getStatus hides the section unless the venue exists and
 * has a valid location.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.Venue;

import app.config.SemanticStrings;

public class VenueInfoSection extends DetailsSection {

    /**
     * Stays null when EntityHelper.asVenue returns null for the item, which leaves the address
     * empty and the section hidden.
     */
    private Venue venue = null;

    /**
     * Holds the get-directions label text, which is used as the row title.
     */
    private String deviceId = "";
    private String venueAddress = "";

    public VenueInfoSection(Cursor cursor, TabHost host, DataObject item) {
        super(cursor, host, item);
        venue = EntityHelper.asVenue(item);
        deviceId = SemanticStrings.detailVenueActionGetDirections();
        if (venue != null) {
            // The address is read only once, so later changes to the venue do not reach the row.
            venueAddress = venue.getFullAddress();
        }

    }

    @Override
    protected View createContent(ViewGroup root) {
        ViewUtil.ItemViewBuilder itemViewBuilder = ViewUtil.ItemViewBuilder.create(getContext(), deviceId);
        itemViewBuilder.setDrawableRes(ResourceIds.directionsIcon);
        itemViewBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens at the venue's coordinates, and the full address is passed along
                // with them.
                UiUtils.openMap(context, venue.getLatLng(), venueAddress);
            }
        });
        itemViewBuilder.setTitleColor(ThemeUtils.getThemeColor(Controller.getAppContext(), StringIds.itemTitleColor));
        // The subtitle and its colour are set only for a non-empty address; otherwise the row
        // shows just the title.
        if (!TextUtils.isEmpty(venueAddress)) {
            itemViewBuilder.setSubtitle(venueAddress);
            itemViewBuilder.setSubtitleColor(ThemeUtils.getThemeColor(Controller.getAppContext(), StringIds.itemSubtitleColor));
        }
        return itemViewBuilder.build();
    }

    @Override
    public CursorItem.Visibility getStatus() {
        // The row is visible only when both conditions hold: a venue was resolved and it reports a
        // valid location.
        return (venue != null && venue.hasValidLocation() ? CursorItem.Visibility.VISIBLE : CursorItem.Visibility.HIDDEN);
    }
}
