package com.selbero.azimov.contracts;

import android.view.View;

import java.util.Date;

public interface DateCellRenderer {
    /**
     * Decorate a view.
     *
     * @param convertView a view to decorate.
     */
    View decorate(final View convertView);

    Date getDate();
}
