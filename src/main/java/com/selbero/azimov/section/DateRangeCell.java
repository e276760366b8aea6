/*
 * Shows an item's start day and its time range, both read from the item's layout details, in an
 * inflated two-line view.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateRangeCell extends DetailsSection {

    public DateRangeCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);
    }

    @Override
    protected View createContent(ViewGroup container) {
        View result = LayoutInflater.from(getContext()).inflate(ResourceIds3.layoutDateRange, container, false);
        TextView day = (TextView) result.findViewById(ResourceIds2.res3Day);
        TextView hour = (TextView) result.findViewById(ResourceIds2.resHour);

        // The pattern "MMM d" in the default locale gives a short month and day, for example "Mar
        // 5" in English.
        final SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.getDefault());

        // an event's or a meeting's start and end
        final ItemDetails details = item.getLayout();

        final Date start = details.getDate();
        final Date end = details.getUpdatedDate();
        // Both dates are required; if either is null, both texts stay as inflated.
        if (start != null && end != null) {
            day.setText(format.format(start));

            // The third argument is passed as null, and the formatted range fills the hour line.
            String dateRange = Event.formatDateRangeLocal(start, end, null);
            hour.setText(dateRange);
            // Screen readers speak the content description, so it gets replaceDash's version of
            // the same range string.
            hour.setContentDescription(Event.replaceDash(dateRange));
        }
        return result;
    }

    @Override
    protected boolean shouldDecorate() {
        return true;
    }
}
