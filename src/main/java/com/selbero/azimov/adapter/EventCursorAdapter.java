package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.view.ViewHolder;

import app.config.SettingsKt;

/**
 * Same as the past-event adapter, except that the location line is always hidden and the cover
 * image is controlled by a setting.
 */
public class EventCursorAdapter extends PastEventCursorAdapter {

    public EventCursorAdapter(FragmentActivity activity, View.OnClickListener listener) {
        super(activity, listener);
    }

    /**
     * Bind the subtitle to the adapter
     */
    @Override
    protected void bindSubtitle(RestrictionChecker.RestrictionState state, ViewHolder holder, Context context, String hosts, String location, String venueName) {

        // hide the location text
        setVisible(holder.getView(ResourceIds2.rowLocation), false);
    }

    /**
     * Bind the cover image
     *
     * @param holder
     * @param pictureUrl
     */
    @Override
    protected void bindCoverImage(Context context, ViewHolder holder, String pictureUrl) {

        // check if event cover image shown
        if (SettingsKt.isVenueDetailsEventRowThumbnailShown()) {

            ImageView cover = (ImageView) holder.getView(ResourceIds2.rowImage);
            // The event placeholder is shown until the picture loads.
            setImage(cover, pictureUrl, ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT));

        } else {
            // When the setting is off, the whole image container is hidden, not just the image.
            setVisible(holder.getView(ResourceIds2.rowImageContainer), false);
        }
    }
}
