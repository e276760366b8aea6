/*
 * Renders a fixed date as a list cell: the date given at construction is formatted with the
 * default date-time format and wrapped in a dialog-builder view with side padding, and getDate
 * returns that same date.
 */
package com.selbero.azimov.events;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.DateCellRenderer;

import java.util.Date;

public class DateListItem implements DateCellRenderer {

    private Date date;
    /**
     * Converted from 5 dp to pixels once, when the item is created.
     */
    private int margin = UiUtils.dpToPx(5);

    public DateListItem(final Date date) {
        this.date = date;
    }

    @Override
    public View decorate(View v) {
        // The passed view is used only for its context; a new view is built on every call, and
        // when no view is passed the application context is used.
        final Context context = (v != null) ? v.getContext() : Controller.getAppContext();
        ViewUtil.DialogBuilder builder =
                ViewUtil.DialogBuilder.create(context, DateUtil.formatDateTimeDefault(date));
        builder.setSidePadding(margin);
        return builder.build();
    }

    @Override
    public Date getDate() {
        return date;
    }
}
