package com.selbero.azimov.model.userdata;

import java.util.Date;

/**
 * One favourite change to be saved: when it was made, the item and its new active state
 * (0 = not a favourite).
 */
public class ActivityRecord<T> {

    public final Date date;
    public final T item;
    public final int active;

    public ActivityRecord(Date date, T item, int active) {
        this.date = date;
        this.item = item;
        this.active = active;
    }
}
