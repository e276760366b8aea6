/*
 * Binds ticket rows from a cursor whose rows carry date, venue, price, ticket_url and _id columns,
 * with one layout for every row. After the parent binds and the section is set, each row shows its
 * formatted date, venue and price. A tap opens the row's ticket URL in a browser from the host
 * activity and records a ticket analytics action for the event the adapter was built with.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;

import java.util.Date;
import java.util.HashMap;

public class TicketCursorAdapter extends CursorAdapter2 {
    /**
     * Sent with every ticket analytics action, whichever row was tapped.
     */
    private final DataObject event;
    private String sectionKey;
    private FragmentActivity hostActivity;

    public TicketCursorAdapter(FragmentActivity hostActivity, DataObject event) {
        super(
                hostActivity,
                null,
                null
        );
        this.hostActivity = hostActivity;
        this.event = event;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds3.resUpperH1;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Any exception, such as a missing column from getColumnIndexOrThrow or a date that cannot
        // be parsed or formatted, is logged and swallowed. The views set before the failure keep
        // their new values, and the rest keep the recycled row's values; the click listener is cleared.
        try {
            bindSection(context, view, cursor, sectionKey);

            TextView time = view.findViewById(ResourceIds2.resUpperL6);
            // The date column is parsed as UTC and shown in the app's time zone with the locale's
            // date format, so the shown day can differ from the stored UTC day.
            Date date = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            time.setText(DateUtil.localeDateFormat(context, DateUtil.getAppTimeZone()).format(date));

            TextView location = view.findViewById(ResourceIds2.resLowerG6);
            location.setText(cursor.getString(cursor.getColumnIndexOrThrow("venue")));

            final TextView price = view.findViewById(ResourceIds2.resLowerH6);
            // Price and icon are made visible on every bind, so they show even in a recycled view
            // that had them hidden.
            price.setVisibility(View.VISIBLE);
            String priceText = cursor.getString(cursor.getColumnIndexOrThrow("price"));
            price.setText(priceText);

            ImageView icon = view.findViewById(ResourceIds2.resLowerZ6);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(ResourceIds.resIdC1);

            final String ticketUrl = cursor.getString(cursor.getColumnIndexOrThrow("ticket_url"));
            // Read now: the shared cursor may be moved or closed by the time the row is tapped
            final long eventSerial = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null URL makes the tap do nothing: no browser and no analytics
                    // action.
                    if (!TextUtils.isEmpty(ticketUrl)) {
                        //Launch the browser
                        UiUtils.BrowserLauncher browserLauncher = UiUtils.BrowserLauncher.forUrl(
                                hostActivity,
                                ticketUrl
                        );
                        browserLauncher.open();

                        HashMap<String, Object> map = new HashMap<>();
                        // The row's _id goes in as event_serial alongside the adapter's own event
                        // object.
                        map.put("event_serial", eventSerial);
                        GameApi.getInstance().sendPlayerActionWithParams(AnalyticsEvent.DETAIL_TICKET, event, map);
                    }
                }
            });


        } catch (Exception e) {
            // Cleared so that after a failed bind, a recycled view no longer opens the previous
            // row's ticket.
            view.setOnClickListener(null);
            LogUtil.logVerbose("TicketAdapter", "Error in bindView");
        }
    }
}
