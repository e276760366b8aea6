/*
 * Lists events against one venue, moving each row's text between two slots depending on whether
 * the row matches that venue. isEventSelected drives both bindDateText and bindTitle. A matching
 * row shows its date in the primary text and hides the secondary text. Any other row shows the
 * title in the primary text and the date in the secondary text. bindView then tags the content
 * view with either a venue serial or an event id, chosen by a setting.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.ViewHolder;

import app.config.SettingsKt;

public class EventAdapter2 extends PastEventCursorAdapter {

    /** The venue */
    protected final DataObject venue;

    public EventAdapter2(FragmentActivity context, DataObject venue, View.OnClickListener listener) {
        super(context, listener);

        // Don't show count in this enhanced event listing
        showCount = false;

        this.venue = venue;
    }

    /**
     * Tells if the particular name is actually selected
     */
    private boolean isEventSelected(String name) {
        // True when there is no venue, the name is null, or the name equals the venue's name under
        // case-sensitive String.equals; for example a venue named "Hall A" selects an event named
        // "Hall A" but not one named "hall a".
        return venue == null || (name == null ) || name.equals(venue.name());
    }

    @Override
    protected void bindDateText(Event event, String format, ViewHolder holder) {
        // The range is built from the start and stop times with the caller's format; on a selected
        // row it fills the primary slot that bindTitle leaves unbound.
        final String displayDate =
                Event.formatDateRange(event.getStartTime(), event.getStopTime(),
                        format);

        // Set display information
        final TextView displayTimeV = holder.getView(
                isEventSelected(event.name()) ? ResourceIds2.primaryText : ResourceIds2.secondaryText);

        bindText(displayTimeV, displayDate);
        if (displayTimeV != null) {
            // The content description uses Event.replaceDash on the same string, so the visible
            // text keeps its dash while accessibility text gets the replaced form.
            displayTimeV.setContentDescription(Event.replaceDash(displayDate));
        }
    }

    @Override
    protected void bindTitle(ViewHolder holder, String title) {

        // By default, no subtitle is bound
        final TextView subtitle = holder.getView(ResourceIds2.secondaryText);
        final TextView vTitle = holder.getView(ResourceIds2.primaryText);

        // Hide subtitle if this is the correct event
        boolean hideSubtitle = isEventSelected(title);
        // On a selected row the title is skipped, because the date occupies the primary text and
        // the secondary view is hidden.
        if (!hideSubtitle) {
            bindText(vTitle, title);
        }
        setVisible(subtitle, !hideSubtitle);
    }

    @Override
    protected void bindCoverImage(final Context context, ViewHolder holder, final String pictureUrl) {

        // See if we need to set the thumbnail
        boolean roundedImage =
                SettingsKt.isIndexDetailsEventRowThumbnailShown();

        // Set the layout
        setVisible(holder.getView(ResourceIds2.coverImageLayout), roundedImage);

        if (roundedImage) {
            // Set thumbnail
            final ImageView venueIcon = holder.getView(ResourceIds2.coverImage);
            loadImage(venueIcon, pictureUrl, ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The tag holds venue.serial when the schedule section falls through to the venue, and
        // otherwise the event's _id; both are read as longs from the event column set.
        if (SettingsKt.isIndexScheduleSectionFallthroughToVenue()) {
            final long venueSerial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));

            // Set tag
            getContentView(view).setTag(venueSerial);
        } else {
            final long eventSerial = cursor.getLong(Event.getEventColumns().indexOfName("_id"));
            getContentView(view).setTag(eventSerial);
        }

    }
}
