package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.ViewHolder;

import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adapter for events, including past events
 */
public class PastEventCursorAdapter extends EventAdapter {

    /**
     * Flag to determine if this is
     * a past event.  This is used
     * to enable/disable coloring.
     */
    private boolean pastEvent = false;

    /**
     * Text colours each row view had before any past colouring.
     */
    private final Map<TextView, android.content.res.ColorStateList> defaultColors = new WeakHashMap<>();

    /**
     * Create an instance of the adapter
     *
     * @param activity
     * @param clickListener
     */
    public PastEventCursorAdapter(FragmentActivity activity, View.OnClickListener clickListener) {
        super(activity, null, clickListener);

        // These are set after the super call, so they are in place before any row is bound.
        this.compactTime = true;
        this.showCoverImage = true;
    }

    /**
     * Determine if this is a past event
     *
     * @return
     */
    private boolean isPastEvent(final Cursor cursor) {

        // read the event start and stop times
        final String timeStart = cursor.getString(Event.getEventColumns().indexOfName("event.time_start"));
        // Column indexes come from Event.getEventColumns(), so the cursor must follow that column
        // layout.
        final String timeStop = cursor.getString(Event.getEventColumns().indexOfName("event.time_stop"));

        // use the stop time if there is one, else the start time
        final String date = timeStop == null ? timeStart : timeStop;

        DateUtil.DateValue dv = DateUtil.DateValue.ofUtc(date);
        Date d = dv.getDate();

        // the event is past if that time is before now
        final boolean isPast = (d != null) && d.before(DateUtil.now());
        // An event with no stop time is judged by its start time. A time that does not parse
        // counts as not past.
        return isPast;
    }

    /**
     * Hide the cover image
     *
     * @param cover
     */
    @Override
    protected void bindCoverImage(Context context, ViewHolder holder, String cover) {
        // The cover is always hidden here. EventCursorAdapter overrides this to show it when
        // enabled.
        setVisible(holder.getView(ResourceIds2.rowImageContainer), false);
    }

    /**
     * Apply past event color if needed
     *
     * @param tv
     */
    protected void applyPastColor(TextView tv) {
        // pastEvent must already describe the row being bound. bindView sets it just before the
        // calls.
        if (!defaultColors.containsKey(tv)) {
            defaultColors.put(tv, tv.getTextColors());
        }
        tv.setTextColor(pastEvent ?
                // allow theming of past events
                android.content.res.ColorStateList.valueOf(appContext.getColor(StringIds.colorPastEvent)) :
                // restore the view's original color
                defaultColors.get(tv));

    }

    /**
     * Bind the views for the events
     * @param view
     * @param context
     * @param cursor
     */
    @Override
    public void bindView(android.view.View view, Context context, android.database.Cursor cursor) {
        super.bindView(view, context, cursor);
        // get the view holder
        final ViewHolder holder = (ViewHolder) view.getTag(ResourceIds2.viewHolder);
        // Must run before the applyPastColor calls below, which read pastEvent.
        pastEvent = isPastEvent(cursor);

        applyPastColor((TextView) holder.getView(ResourceIds2.eventPrimaryText));
        applyPastColor((TextView) holder.getView(ResourceIds2.eventSecondaryText));
        applyPastColor((TextView) holder.getView(ResourceIds2.rowLocation));
    }
}
