package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Adapter for binding messages to a cursor
 */
public class ConversationCursorAdapter extends FragmentCursorAdapter {


    /**
     * Read once at construction and shared by every own-message row.
     */
    private final Attendee defaultRecipient;

    public ConversationCursorAdapter(Fragment fragment) {
        // create the adapter
        super(fragment, null);

        // the current user's attendee
        defaultRecipient = AttendeeApi.getInstance().getAttendee();
    }

    /**
     * Returns true if this message comes from
     * our own user
     *
     * @param cur
     * @return
     */
    private boolean isOwnMessage(Cursor cur) {
        // Column 2 equal to 1 marks a message sent by the current user.
        return cur.getInt(2) == 1;
    }

    @Override
    protected Attendee getAttendee(Cursor cursor) {
        return isOwnMessage(cursor) ?

                // own messages use the current user
                this.defaultRecipient :

                // otherwise use the attendee
                new Attendee(cursor.getInt(1));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // get the sender id from the cursor
        long senderId = cursor.getLong(0);
        // Expected columns: 0 sender id, 1 attendee id, 2 own flag, 3 message body, 4 name source,
        // 5 has-name flag.
        String message = cursor.getString(4);
        boolean hasName = cursor.getInt(5) == 1;

        // capture the row id
        setRowId(view, senderId);
        // set whether it's from our own
        view.setTag(ResourceIds2.ownMessageTag, isOwnMessage(cursor));

        TextView nameTv = view.findViewById(ResourceIds2.senderName);

        String name;
        int color;
        if (hasName) {

            // The name is formatted from column 4, not from the body in column 3.
            name = super.formatName(message);
            color = context.getColor(StringIds.colorOwnMessage);
        } else {

            name = context.getString(StringIds2.unknownSender);
            color = context.getColor(StringIds.colorOtherMessage);
        }

        // set the text and color
        setLabel(nameTv, name, color, null);
    }

    @Override
    protected String getMessage(Cursor cur) {
        return cur.getString(3);
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {

        // The argument is ignored in favour of the current cursor, which decides between the own
        // and the other layout.
        return  isOwnMessage(getCursor()) ?
                ResourceIds3.layoutConversationOwn :
                ResourceIds3.layoutConversationOther;
    }
}
