package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.ViewHolder;

/**
 * Event adapter with compact time. A theme value can hide the top right image and registration
 * label.
 */
public class RegistrationVenueAdapter extends EventAdapter {

    /**
     * Constructor
     */
    public RegistrationVenueAdapter(FragmentActivity context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, listener);

        // Use compact time
        setCompactTime(true);
    }

    @Override
    protected void bindTopRightImage(ViewHolder holder, int flag, Context context, Event event) {

        // For this class, if hide top right is set, then hide
        if (ThemeUtils.getInt("registration_required_hide_top_right_image", 0) == 0) {
            super.bindTopRightImage(holder, flag, context, event);
        } else {

            // Get the registration required text and the top right image
            final TextView registrationRequired = holder.getView(ResourceIds2.registrationRequired);
            final ImageView topRightImage = holder.getView(ResourceIds2.topRightImage);

            // Hide both
            setVisible(registrationRequired, false);
            // Both views are hidden together, so a registration label never shows without its
            // image.
            setVisible(topRightImage, false);
        }
    }
}
