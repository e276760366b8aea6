package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.model.Attendee;

/**
 * Base of the message row adapters of a fragment (inbox threads, conversation bubbles): each row
 * shows the attendee of the row (getAttendee: name in rowTitle, picture in rowImage) and its
 * message text (getMessage, in rowSubtitle).
 */
public abstract class FragmentCursorAdapter extends CursorAdapter2 {

    protected final Fragment fragment;

    public FragmentCursorAdapter(Fragment fragment, View.OnClickListener clickListener) {
        super(fragment.requireContext(), null, clickListener);
        this.fragment = fragment;
    }

    protected abstract Attendee getAttendee(Cursor cursor);

    protected abstract String getMessage(Cursor cursor);

    /** The name as shown: trimmed, empty for none. */
    protected String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        Attendee attendee = getAttendee(cursor);
        if (attendee != null) {
            setText((TextView) view.findViewById(ResourceIds2.rowTitle), formatName(attendee.name()));
            setImage((ImageView) view.findViewById(ResourceIds2.rowImage), attendee.getPictureBigUrl(), getDefaultDrawable(context));
        } else {
            setText((TextView) view.findViewById(ResourceIds2.rowTitle), formatName(null));
            setImage((ImageView) view.findViewById(ResourceIds2.rowImage), null, getDefaultDrawable(context));
        }
        setText((TextView) view.findViewById(ResourceIds2.rowSubtitle), getMessage(cursor));
    }
}
