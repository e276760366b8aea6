package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbero.azimov.adapter.CursorAdapter2;

/**
 * The session list of one schedule day page (DayListPagerAdapter): an ad list over the day's adapter.
 */
public class ScheduleListView extends AzimovAdListView<CursorAdapter2> {

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
