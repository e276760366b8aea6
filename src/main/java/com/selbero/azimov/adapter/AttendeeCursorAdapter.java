/*
 * Shows chat messages from a cursor as attendee rows, with an optional header message pinned above
 * them. When a header is set, getView gives it position 0 and passes every other position down by
 * one to CursorAdapter, which calls newView and bindView. bindView turns the cursor's current row
 * into a ChatMessage and hands it to the static bindAttendeeRow, which the header also uses.
 * bindAttendeeRow fills one row's name, time, avatar, message text, action view and count.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.selbero.azimov.PluralIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.fragments.StreamMessagesFragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.userdata.AttendeeRole;
import com.selbero.azimov.api.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttendeeCursorAdapter extends CursorAdapter {


    /**
     * Per instance, so each adapter keeps the listener it was constructed with.
     */
    private final StreamMessagesFragment.ItemSelectedListener callback;
    /**
     * Passed to AttendeeRole.queryRole together with each row's uuid to get the count shown in the
     * row.
     */
    private final String queryKey;
    /**
     * Application context of the fragment's activity, used for the header because getView receives
     * no context; fragment.getActivity() is dereferenced, so the fragment must have an activity
     * when the adapter is built.
     */
    private final Context appContext;

    /**
     * While non-null, adds one to getCount, takes position 0, and makes bindView bind every cursor
     * row with isHeader true.
     */
    private ChatMessage headerItem;

    public AttendeeCursorAdapter(Context context,
                                 Fragment fragment,
                                 String queryKey,
                                 StreamMessagesFragment.ItemSelectedListener listener) {
        // Starts with no cursor and with CursorAdapter's auto-requery flag on; rows appear once a
        // cursor is supplied.
        super(context, null, true);
        this.queryKey = queryKey;
        callback = listener;
        headerItem = null;
        appContext = fragment.getActivity().getApplicationContext();
    }

    /**
     * Static so the header, which is not a cursor row, goes through the same binding as cursor
     * rows. A null context returns the view untouched. The row is tagged with the attendee serial,
     * never Boolean.TRUE, so getView doesn't mistake a row for the header layout.
     */
    public static View bindAttendeeRow(
            ChatMessage chatMessage,
            View view,
            Context context,
            String queryKey,
            boolean isHeader,
            StreamMessagesFragment.ItemSelectedListener listener,
            int position) {
        if (context == null) {
            return view;
        }

        Attendee attendee = new Attendee(chatMessage.getAttendeeSerial());
        view.setTag(attendee.getSerial());

        // Title
        TextView title = view.findViewById(ResourceIds2.resLowerW7);
        title.setTextColor(ThemeUtils.getThemeColor(context, StringIds.colorPrimaryAttr));
        title.setText(statusText(chatMessage, attendee));

        // Subtitle
        TextView role = view.findViewById(ResourceIds2.resLowerY7);
        role.setTextColor(ThemeUtils.getThemeColor(context, StringIds.colorPrimaryAttr));

        // Time
        TextView timestamp = view.findViewById(ResourceIds2.resUpperC7);
        if (chatMessage.isSynchronised()) {
            Date ts = DateUtil.parseUtcDateTime(chatMessage.getTimestamp());
            // An unparsable timestamp shows the no-date text, so a recycled row keeps no time
            // from another message.
            if (ts != null) {
                String localeStr = SettingsKt.getSessionLiveMessageLocale();
                // A null locale setting falls back to the device default; otherwise the setting is
                // used as the language for the Locale.
                Locale locale = localeStr == null ? Locale.getDefault() : new Locale(localeStr);
                String defaultDisplayFormat = SettingsKt.getSessionLiveMessageDateFormat();
                SimpleDateFormat dateFormat = new SimpleDateFormat(defaultDisplayFormat, locale);

                RelativeTimeFormatter.Builder builder = new RelativeTimeFormatter.Builder();
                builder.setDateFormat(dateFormat);
                builder.setReference(RelativeTimeFormatter.RelativeUnit.DAYS);
                // The message time is the reference and the current time is passed to format, so
                // the text depends on when the row is bound.
                builder.setReferenceTime(ts.getTime());
                RelativeTimeFormatter formatter = builder.build();

                timestamp.setText(formatter.format(System.currentTimeMillis()));
            } else {
                timestamp.setText(StringIds2.noDate);
            }
        } else {
            timestamp.setText(StringIds2.noDate);
        }

        bindAvatar(chatMessage, view, context, attendee);

        // Content
        TextView content = view.findViewById(ResourceIds2.resLowerU7);
        content.setTextColor(ThemeUtils.getThemeColor(context, StringIds.colorSecondaryAttr));
        content.setText(chatMessage.getMessage());

        bindActions(chatMessage, view, context, queryKey, isHeader, listener, position);

        return view;
    }

    /**
     * Anonymity is checked first, so an anonymous message with moderator status still shows the
     * anonymous name.
     */
    private static String statusText(ChatMessage chatMessage, Attendee attendee) {
        if (chatMessage.isAnonymous()) {
            return SemanticStrings.streamAnonymousName();
        } else if (chatMessage.getStatus() == AttendeeRole.MessageStatus.MODERATOR) {
            return SemanticStrings.streamModeratorName();
        } else {
            return attendee.name();
        }
    }

    /**
     * The first two branches clear both the listener and clickability because rows are recycled;
     * otherwise a row last bound to a named attendee would still open that attendee. In the last
     * branch setOnClickListener makes the avatar clickable again, and the lambda captures this
     * row's attendee.
     */
    private static void bindAvatar(ChatMessage chatMessage, View view, Context context, Attendee attendee) {
        // Avatar, that also launches the attendee on tap
        ImageView avatar = view.findViewById(ResourceIds2.resUpperP2);
        if (chatMessage.isAnonymous()) {
            avatar.setImageDrawable(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.ATTENDEE));
            avatar.setOnClickListener(null);
            avatar.setClickable(false);
        } else if (chatMessage.getStatus() == AttendeeRole.MessageStatus.MODERATOR) {
            avatar.setImageResource(ResourceIds.resIdT0);
            avatar.setOnClickListener(null);
            avatar.setClickable(false);
        } else {

            ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(
                    avatar,
                    attendee.getDescription2()
            );
            loader.setPlaceholderFromStyle(
                    ViewUtil.PlaceholderType.ATTENDEE
            );
            loader.load();

            avatar.setOnClickListener(v -> Attendee.loadAttendee(attendee.getSerial()));
        }
    }

    /**
     * Visibility is set both ways because views are recycled. For the header, listener and
     * position are never read, which is why the header can pass null and -1. Other rows run a
     * fresh AttendeeRole query on every bind and close its cursor right after counting.
     */
    private static void bindActions(ChatMessage chatMessage, View view, Context context, String queryKey, boolean isHeader, StreamMessagesFragment.ItemSelectedListener listener, int position) {
        if (isHeader) {
            view.findViewById(ResourceIds2.resUpperE3).setVisibility(View.GONE);
        } else {
            view.findViewById(ResourceIds2.resUpperE3).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds2.resUpperE3).setOnClickListener(
                    v -> listener.onSelected(position)
            );

            TextView count = view.findViewById(ResourceIds2.resLowerX7);

            AttendeeRole role = AttendeeRole.queryRole(
                    context,
                    queryKey,
                    chatMessage.getUuid()
            );
            Cursor cursor = role.getCursor();
            count.setText(String.valueOf(cursor.getCount()));
            cursor.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ChatMessage chatMessage = new ChatMessage(cursor);
        // cursor.getPosition() is the cursor index, already shifted down by getView when a header
        // is set, so the listener gets 0 for the first row under the header.
        AttendeeCursorAdapter.bindAttendeeRow(chatMessage, view, context, queryKey, headerItem != null, callback, cursor.getPosition());
    }

    public void setHeader(ChatMessage message) {
        headerItem = message;
    }

    @Override
    public int getCount() {
        if (headerItem != null) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header wrapper is tagged Boolean.TRUE and shares the single view type, so the list
        // may offer it back as convertView; it is dropped so super.getView inflates a proper row
        // instead of rebinding the wrapper.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(Boolean.TRUE)) {
            convertView = null;
        }
        // The header, when set, takes position 0
        if (headerItem != null) {
            if (position == 0) {
                // Rebuilt on every call rather than recycled, and bound with isHeader true.
                View headerView = LayoutInflater.from(appContext).inflate(
                        ResourceIds3.resLowerR2, parent, false
                );
                bindAttendeeRow(headerItem, headerView, appContext, queryKey, true, null, -1);

                View countView = LayoutInflater.from(appContext).inflate(
                        ResourceIds3.resUpperI2, parent, false
                );
                // Counts cursor rows only, without the header; getQuantityString uses count both
                // to pick the plural form and as its argument.
                int count = getCursor() == null ? 0 : getCursor().getCount();
                TextView countText = countView.findViewById(ResourceIds2.resLowerX7);
                countText.setText(
                        appContext.getResources()
                                .getQuantityString(
                                        PluralIds.attendeeCount,
                                        count,
                                        count
                                )
                );

                LinearLayout layout = new LinearLayout(appContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(headerView);
                layout.addView(countView);
                layout.setTag(true);
                return layout;
            } else {
                // Position 1 maps to cursor row 0, and so on.
                return super.getView(position - 1, convertView, parent);
            }
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Same layout as the header's top part, so bindAttendeeRow finds the same view ids in
        // both.
        return LayoutInflater.from(context).inflate(ResourceIds3.resLowerR2, parent, false);
    }
}
