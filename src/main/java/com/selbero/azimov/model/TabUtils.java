package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule filter's tabs, one per event phase; a tab's id is the phase's index
 * (EventQuery.setFilterIndex).
 */
public final class TabUtils {

    // in the order of Event.EventPhase: PAST, NOW, FUTURE
    private static final int[] NAMES = {StringIds2.multi_event_past, StringIds.relativeNow, StringIds2.multi_event_upcoming};

    private TabUtils() {
    }

    public static List<Integer> getTabIds() {
        List<Integer> ids = new ArrayList<>();
        for (Event.EventPhase phase : Event.EventPhase.values()) {
            ids.add(phase.ordinal());
        }
        return ids;
    }

    public static String getTabName(Context context, int index) {
        return context.getString(NAMES[index]);
    }

    /**
     * The tab the schedule filter keeps.
     */
    public static int getDefaultTab(Context context) {
        return ScheduleFilterPrefs.getFilterIndex(context);
    }
}
