package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.RelativeDateFormatter;
import com.selbero.azimov.fragments.DirectMessagesFragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeUtils;

import java.util.Date;

/**
 * Provides the cursor adapter for all direct messages in the inbox.
 *
 */
public class DirectMessageInboxAdapter extends FragmentCursorAdapter {

    /**
     * Create the adapter and bind the click listener
     */
    public DirectMessageInboxAdapter(Fragment fragment) {
        // The click handler reads the row tag as an Integer user id. A different tag type throws
        // ClassCastException.
        super(fragment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // get the id of the sender
                int userId = (Integer) view.getTag();
                // show the messages of the user
                DirectMessagesFragment.openMessages(userId);
            }
        });
    }

    /**
     * Create the attendee from the user
     *
     * @param cursor
     * @return
     */
    @Override
    protected Attendee getAttendee(Cursor cursor) {
        // get the user id from the cursor
        int userId = cursor.getInt(1);
        // create the user
        return new Attendee(userId);
    }

    /**
     * Bind the view to the adapter - set the unread count and last message time
     *
     * @param view
     * @param context
     * @param cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Unread count is column 3 minus column 4. For example, 7 and 5 give 2, and zero or less
        // hides the badge.
        int count = cursor.getInt(3) - cursor.getInt(4);
        // set the row id
        setRowId(view, cursor.getInt(1));

        // Stays empty when there is no timestamp column, and that empty string is still passed to
        // the date parser.
        String timeStr = "";
        try {

            int timePos = cursor.getColumnIndexOrThrow("timestamp");
            timeStr = cursor.getString(timePos);

        } catch (Exception e) {
            LogUtil.logVerbose("DirectMessageInboxAdapter", "Error in bindView");
        }

        Date time = DateUtil.parseUtcDateTime(timeStr);

        // create custom formatter with relative time
        RelativeDateFormatter formatter = new RelativeDateFormatter();

        // produce the message
        String dateMessage = formatter.formatRelativeDate(time, appContext);

        // show the time of the latest message
        TextView timeTv = (TextView) view.findViewById(ResourceIds2.messageTime);
        timeTv.setText(dateMessage);

        // get the unread count
        TextView countTv = view.findViewById(ResourceIds2.unreadCount);
        // The badge color is applied on every bind, whether the badge is shown or hidden.
        countTv.setBackgroundColor(ThemeUtils.getThemeColor(Controller.getAppContext(), StringIds.colorBadge));
        // check if count zero
        if (count > 0) {
            // show the unread count
            setVisible(countTv, true);
            setText(countTv, Integer.toString(count));

        } else {
            // hide the unread count
            setVisible(countTv, false);
        }
    }

    /**
     * Returns the text shown for the row
     *
     * @param cursor
     * @return
     */
    @Override
    protected String getMessage(Cursor cursor) {
        // Column 2 holds the text shown for the row.
        return cursor.getString(2);
    }

    /**
     * Returns the layout id
     *
     * @param data
     * @return
     */
    @Override
    protected int getLayoutResId(Cursor data) {
        return ResourceIds3.layoutDirectMessageInbox;
    }
}
