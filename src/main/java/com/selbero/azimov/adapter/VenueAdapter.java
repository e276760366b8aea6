package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.TextThemer;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import app.config.SettingsKt;

/**
 * Event rows for a venue listing. When showVenue is set, rows use the venue layout and a clickable
 * venue bar tagged with the venue serial.
 */
public class VenueAdapter extends PastEventCursorAdapter {

    /** Tells if the subtitle should show the venue or not */
    private boolean showVenue;

    /**
     * Create venue adapter
     */
    public VenueAdapter(FragmentActivity context, View.OnClickListener listener) {
        super(context, listener);

        // Don't show count in this enhanced event listing
        showCount = false;
    }

    @Override
    protected void bindDateText(Event event, String format, ViewHolder holder) {
        final String displayDate = Event.formatDateRange(event.getStartTime(), event.getStopTime(), format);

        // Set display information
        final TextView displayTimeV = holder.getView(ResourceIds2.primaryText);
        bindText(displayTimeV, displayDate);
        if (displayTimeV != null) {
            // The content description gets the Event.replaceDash form of the same date text, not
            // the raw range.
            displayTimeV.setContentDescription(Event.replaceDash(displayDate));
        }
    }

    @Override
    protected void bindTitle(ViewHolder holder, String title) {

        // For venue, the subtitle is hidden, and the title too unless the venue is shown
        View subtitle = holder.getView(ResourceIds2.secondaryText);
        // The subtitle is hidden whether or not the venue is shown.
        setVisible(subtitle, false);
        if (!showVenue) {
            View vTitle = holder.getView(ResourceIds2.eventTitle);
            setVisible(vTitle, false);
        }
    }

    @Override
    protected void bindSubtitle(RestrictionChecker.RestrictionState restrictionState, ViewHolder holder, final Context context, final String title, String subtitle, final String pictureUrl) {

        // By default, hide
        setVisible(holder.getView(ResourceIds2.subtitle), false);

        // If we are showing venue..
        if (showVenue) {
            // Set subtitle
            if (!TextUtils.isEmpty(subtitle)) {
                setVisible(holder.getView(ResourceIds2.venueBar), true);

                // Display the venue name
                final TextView iVenueV = holder.getView(ResourceIds2.venueName);

                bindText(iVenueV, subtitle);

                // See if we need to set the thumbnail
                if (SettingsKt.isVenueRowThumbnailShown()) {
                    // Set thumbnail
                    final AzimovImageView venueIcon = holder.getView(ResourceIds2.venueIcon);

                    // The thumbnail is loaded only when the setting is on. Otherwise venueIcon
                    // keeps whatever it had.
                    loadImage(venueIcon, pictureUrl, ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE));
                }

                applyPastColor(iVenueV);
            } else {
                // With no venue name, the whole venue bar is hidden rather than shown empty.
                // bindView still tags it and sets its listener.
                setVisible(holder.getView(ResourceIds2.venueBar), false);
            }
        }
    }

    /**
     * @return tells if the venue should be shown in the subtitle bar
     */
    public boolean getShowVenue() {
        return showVenue;
    }

    /**
     * Sets the show venue flag
     */
    public void setShowVenue(boolean show) {
        // The flag stays false in schedule-time-only mode, so setShowVenue(true) can still leave
        // it false. getShowVenue reports this effective value, not the requested one.
        this.showVenue = show && (!SettingsKt.isEventDetailsScheduleTimeOnly());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // disable clicks from the corner icon
        View starView = view.findViewById(ResourceIds2.cornerIcon);
        // This runs after super.bindView, so it overrides any click handling the base binding put
        // on the corner icon.
        starView.setOnClickListener(null);

        starView.setClickable(false);

        if (showVenue) {

            // The venue bar receives the clicks
            View iVenueIconV = view.findViewById(ResourceIds2.venueBar);

            // Setting text color
            TextView venueStartsIn = view.findViewById(ResourceIds2.venueName);
            TextThemer.applySecondaryTextColor(venueStartsIn);

            // Set image
            final Drawable defaultDrawable = getDefaultDrawable(context);
            if (defaultDrawable != null) {
                ViewUtils.applyDrawable(iVenueIconV, defaultDrawable);
            }

            // The venue serial is read by column name and stored as the bar's tag on every bind,
            // because recycled rows carry the previous row's tag.
            final long venueSerial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));
            iVenueIconV.setTag(venueSerial);

            // Favorite view of the venue
            FavoriteView fav = view.findViewById(ResourceIds2.venueFavorite);

            // Get the venue
            final DataObject dataObject = new Venue(venueSerial);

            // The name is read, but the favorite is bound with an empty label
            dataObject.name();

            // Bind the venue
            fav.bind(dataObject,
                    "",
                    activity,
                    SettingsKt.isFavoriteSeparatorEnabledFor("venue"));

            iVenueIconV.setOnClickListener(onClickListener);
            iVenueIconV.setClickable(true);
        }
    }

    @Override
    protected int getLayoutRes(Cursor cursor) {
        // bindView looks up venueBar, venueName and venueFavorite only when showVenue is true. It
        // relies on this layout to provide them.
        if (showVenue) {
            return ResourceIds3.venueEventRow;
        } else {
            return super.getLayoutRes(cursor);
        }
    }
}
