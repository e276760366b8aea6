/*
 * Binds contact rows whose cursor columns are, by position, id, name and thumbnail URL. The
 * thumbnail setting is checked on each bind, and the placeholder is fetched for each row that
 * shows an avatar.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.SettingsKt;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ViewUtil;

/**
 * Adapter for a list of attendees
 *
 */
public class ContactAdapter extends CursorAdapter2 {

    public ContactAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return ResourceIds3.contactItem;
    }

    /**
     * Does not call super.bindView: it sets the row's tag and click listener itself, and looks views
     * up with findViewById rather than a view holder.
     */
    @Override
    public void bindView(View view, Context con, Cursor cursor) {
        // Columns are read by position 0, 1 and 2, so the query's projection must list id, name
        // and thumbnail in that order.
        final long attendeeId = cursor.getLong(0);
        final String name = cursor.getString(1);
        final String thumbnail = cursor.getString(2);

        setItemTag(view, attendeeId);
        setClickListener(view, clickListener);

        final TextView nameView = (TextView) view.findViewById(ResourceIds2.title);
        setTextSafe(nameView, name);

        final ImageView avatar = (ImageView) view.findViewById(ResourceIds2.thumbnail);
        // The setting is read on every bind, so a change applies to the next rows bound without
        // creating a new adapter.
        if (SettingsKt.isAttendeeCategoryRowThumbnailShown()) {
            setVisible(avatar, true);
            loadImage(avatar, thumbnail,
                    ViewUtil.getPlaceholder(con,
                            ViewUtil.PlaceholderType.ATTENDEE));
        } else {
            setVisible(avatar, false);
        }
    }
}
