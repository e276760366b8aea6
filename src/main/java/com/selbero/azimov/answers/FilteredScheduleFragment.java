package com.selbero.azimov.answers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.adapter.CategoryCursorAdapter;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.FilterTabsHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.ScheduleHours;
import com.selbero.azimov.schedule.ScheduleFilter;

import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

/**
 * A schedule fragment representing multiple tabs that can be filtered to a depth,
 * one filter after the other. Once a filter is selected it can be "pushed" on to
 * a stack, by popping the stack, the category navigator can pop back through each filter.
 */
public class FilteredScheduleFragment extends ScheduleController {

    // the initial schedule - i.e. the one that was actually clicked
    private long initialScheduleId = -1;

    // the position stacks, keyed by the view pager current item
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Stack<Long>> positionStacks = new HashMap<>();

    /**
     * Create the fragment
     * @param host the the tab host
     * @param settings the settings that define the configuration
     */
    public FilteredScheduleFragment(FilterTabsHost host, NavigationRequest settings) {
        super(host, settings);

        // Settings may be null. The id stays -1 when the schedule id is missing or not a number.
        if (settings != null) {
            String scheduleString = settings.getScheduleId();
            if (UiUtils.isNotEmpty(scheduleString)) {
                try {
                    initialScheduleId = Long.parseLong(scheduleString);
                } catch (NumberFormatException e) {
                    // no-op
                }
            }
        }
    }

    /**
     * Push a new position to the stack
     * @param position the position
     * @param selectedPage the position pushed to the stack of the selected tab
     */
    private void pushPosition(long position, int selectedPage) {
        // Each pager page has its own stack. A missing or empty stack is replaced with a new one.
        Stack<Long> positionStack = positionStacks.get(selectedPage);
        if (positionStack == null || positionStack.isEmpty()) {
            positionStack = new Stack();
            positionStacks.put(selectedPage, positionStack);
        }

        positionStack.push(position);

        // The adapter is rebuilt so the page reloads at the new position.
        resetPagerAdapter();
    }

    /**
     * Get the current position - if there is no position, the initial schedule id is returned
     * @return the current position
     */
    private long peekPosition(int selectedPage) {
        Stack<Long> positionStack = positionStacks.get(selectedPage);
        if (positionStack == null || positionStack.isEmpty()) {
            // With nothing pushed, the clicked schedule acts as the bottom of every stack.
            return initialScheduleId;
        }
        return positionStack.peek();
    }

    /**
     * Compute the time range of the selected page
     * @param context the context
     * @param selectedPage the selected page
     * @return the time range
     */
    private Pair<String, String> computeTimeRange(Context context, int selectedPage) {
        // Each page has its own day start; -1 means the page has no day, which buildEventsQuery
        // checks before calling here.
        long time = dayStarts.get(selectedPage);
        // compute the range from the configured hours in the app time zone
        TimeZone tz = DateUtil.getAppTimeZone();

        Calendar startTimeCal = Calendar.getInstance(tz);
        startTimeCal.setTimeInMillis(time);
        Calendar endTimeCal = Calendar.getInstance(tz);
        endTimeCal.setTimeInMillis(time);

        // get the range - note this is the local time
        int hourStart = ScheduleHours.getStartHour();
        int hourEnd = ScheduleHours.getEndHour();

        // Only the hour changes on the start; the end is also pushed to minute 59. Hours 8 and 18
        // give 08:00 to 18:59 local time.
        startTimeCal.set(Calendar.HOUR_OF_DAY, hourStart);
        endTimeCal.set(Calendar.HOUR_OF_DAY, hourEnd);
        endTimeCal.set(Calendar.MINUTE, 59);

        // must roll over
        if (hourStart < DateUtil.getWeekStart()) {
            // A start hour below DateUtil.getWeekStart() moves the whole range to the following
            // day.
            startTimeCal.add(Calendar.DAY_OF_MONTH, 1);
            endTimeCal.add(Calendar.DAY_OF_MONTH, 1);
        } else if (hourEnd < hourStart) {
            // An end hour before the start hour wraps past midnight: 20 and 2 give 20:00 to 02:59
            // the next day.
            endTimeCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The bounds are formatted as UTC text because the join compares them with e.time_start as
        // strings.
        String startTime = DateUtil.formatUtcDateTime(startTimeCal.getTime());
        String endTime = DateUtil.formatUtcDateTime(endTimeCal.getTime());
        return new Pair<>(startTime, endTime);
    }

    /**
     * Build the query to load either categories or events
     */
    private SqlCursorLoader buildEventsQuery(Context context,
                                             long topFilterTime,
                                             long afterId,
                                             boolean loadAllCategory,
                                             int selectedPage) {
        // The top filter's event ids, joined as a comma-separated list.
        String filteredTagIds = TextUtils.join(",", topFilter.getEventIds());

        String join = "";

        // A day start of -1 means no day restriction, so the join stays empty.
        if (dayStarts.get(selectedPage) != -1L) {
            Pair<String, String> range = computeTimeRange(context, selectedPage);

            // join on the filtered set we want for this day
            join = " JOIN event e ON (e.serial = links.event)    AND e.time_start  >= '" + range.first
                    + "' AND e.time_start < '" + range.second + "'";
        }

        return EventCategory.createLoader(
                context,
                topFilterTime,
                afterId,
                filteredTagIds,
                loadAllCategory,
                join);
    }

    /**
     * If there is a position stack, pop a position off it
     * @return true if a position was popped
     */
    private boolean popPosition() {
        ViewPager pager = host.getViewPager();
        // Without a pager there is nothing to pop.
        if (pager != null) {

            Stack<Long> positionStack = positionStacks.get(pager.getCurrentItem());
            if (positionStack != null && !positionStack.isEmpty()) {
                positionStack.pop();

                // Popping also rebuilds the adapter, so the page shows the previous filter level.
                resetPagerAdapter();
                return true;
            }
        }
        return false;
    }

    /**
     * On tag selected
     *
     * Push the selected filter onto the stack
     * @param selectedPage the page that was selected
     * @param v the view that was selected
     */
    private void onTagSelected(int selectedPage, View v) {
        // The view tag must hold a numeric id string, or parsing throws.
        long id = Long.parseLong(v.getTag().toString());
        pushPosition(id, selectedPage);
    }

    /**
     * Whether there are any events
     */
    private boolean hasEvents(int selectedPage) {
        boolean hasEvents = false;

        long start = peekPosition(selectedPage);

        // The loader runs synchronously on this thread, and try-with-resources closes the cursor.
        try (Cursor count = buildEventsQuery(
                context,
                topFilter.getStartTime(),
                start,
                false,
                selectedPage)
                .loadInBackground()) {
            // check count
            hasEvents = count != null && count.getCount() >= 1;
        }

        // Even when rows were found, a start of -1 reports no events.
        if (start == -1) {
            // no position to start from
            return false;
        }


        return hasEvents;
    }

    /**
     * On select day
     *
     * @param position the position to select
     */
    @Override
    protected void selectPage(int position) {
        super.selectPage(position);
    }

    /**
     * Create the loader for the page
     *
     * @param dayOfWeek the selected page
     */
    @Override
    protected Loader<Cursor> createEventsLoader(int dayOfWeek) {
        // A page with categories shows the category list. Otherwise it falls back to a plain event
        // query sorted by the deepest pushed id that is not -1.
        if (hasEvents(dayOfWeek)) {
            return buildEventsQuery(context, topFilter.getStartTime(), peekPosition(dayOfWeek), !SettingsKt.isCategoryListAllCellHidden(), dayOfWeek);
        } else {
            ScheduleFilter filter = topFilter.clone();
            long id = initialScheduleId;
            Stack<Long> positionStack = positionStacks.get(dayOfWeek);
            if (positionStack != null && !positionStack.isEmpty()) {
                // go through all positions until we find one that is valid
                for (int i = positionStack.size() - 1; i >= 0; --i) {
                    long testId = positionStack.get(i);
                    if (testId != -1) {
                        id = testId;
                        break;
                    }
                }
            }
            filter.setSortOrder(id);
            EventQuery query = filter.buildFilter(dayStarts.get(dayOfWeek));
            // Filtering applies only when settings exist and ask for it.
            query.setFiltered(settings != null && settings.isFiltered());
            return query.build();
        }
    }

    /**
     * @return whether the back press was handled
     */
    @Override
    public boolean onBackPressed() {
        // Back pops one filter level first; the default handling runs only when there is nothing
        // to pop.
        if (!popPosition()) {
            return super.onBackPressed();
        }
        return true;
    }


    /**
     * On new schedule filters
     *
     * @param event the event
     */
    @Subscribe
    @Override
    public void onNewScheduleFilters(ScheduleFilter event) {
        super.onNewScheduleFilters(event);
    }

    /**
     * Create the day view
     *
     * @return the cursor adapter
     */
    @Override
    public CursorAdapter2 createDayView(int selectedPage) {
        // This makes the same choice as createEventsLoader, so the adapter matches the kind of
        // cursor it gets. A tapped category is pushed as the page's new position.
        if (hasEvents(selectedPage)) {
            return new CategoryCursorAdapter(activity, null, v -> onTagSelected(selectedPage, v), "event");
        }
        return super.createDayView(selectedPage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreTopFilter() {
        // do nothing
    }
}
