/*
 * Binds rows of an attendee cursor to grid cells that show a picture and a full name. A click on a
 * cell dispatches the attendee's id through ActionDispatcher. The cursor's last row is treated as
 * a footer and drawn invisible. MyNetworkFragment supplies that footer by appending an extra row
 * whenever results exist.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.Attendee;

public class AttendeeCursorAdapter extends CursorAdapter {


    public AttendeeCursorAdapter(Fragment fragment) {
        // Starts without a cursor and with flags 0, so nothing is requeried on its own; rows
        // appear only after changeCursor.
        super(fragment.getActivity(), null, 0);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        // the last row is an invisible footer
        if (cursor.getPosition() == getCount() - 1) {
            view.setVisibility(View.INVISIBLE);
            // Views are recycled, so the footer's listener and clickable state have to be cleared
            // here and the visibility set back for normal rows.
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Columns are read by position: id, first name, last name, picture URL, subtitle, in the
        // same order as the footer cursor's columns.
        final long id = cursor.getLong(0);
        String firstName = cursor.getString(1);
        String lastName = cursor.getString(2);
        String pictureUrl = cursor.getString(3);
        String subtitle = cursor.getString(4);

        ImageView imageView = (ImageView) view.findViewById(R.id.attendee_picture);
        ImageUtil.ImageLoader imageLoader = ImageUtil.ImageLoader.createFromString(imageView, pictureUrl);
        imageLoader.setPlaceholderFromStyle(ViewUtil.PlaceholderType.ATTENDEE);
        imageLoader.load();

        TextView titleView = (TextView) view.findViewById(R.id.attendee_name);
        titleView.setText(firstName + " " + lastName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the id captured for this row, so a recycled view opens the attendee it was
                // last bound to.
                ActionDispatcher.dispatch(new Attendee(id));
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.game_list_item_attendee, parent, false);
    }
}
