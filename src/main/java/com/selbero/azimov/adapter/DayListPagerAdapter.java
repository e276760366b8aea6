/*
 * Supplies ViewPager pages, one day list per position, each with a cursor adapter that a weakly
 * held ScheduleController creates and registers. Pages removed by destroyItem go onto a stack, and
 * instantiateItem pops them for reuse before inflating new ones. Each attached page's list is kept
 * in a map by position, so the pause, resume, scroll and lookup calls can reach it. The page for
 * today is found the first time a configured page's day time falls on today's date. After that,
 * updateClosestPosition scrolls that page to the row whose start time is nearest now.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.answers.ScheduleController;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.SlideRequest;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

/**
 * Adapter for showing agenda pages based on day.  This adapter
 * keeps the lists of day information and handles load events
 * for loading the lists.
 *
 */
public class DayListPagerAdapter extends PagerAdapter {


    private static final String LT = "DayListPagerAdapter";

    /**
     * Held weakly so the adapter does not keep the controller alive; once it is gone, new pages
     * still get an empty view but no list adapter.
     */
    private final WeakReference<ScheduleController> listenerRef;

    private int pageCount = 0;
    private Activity activity;
    /**
     * Views taken off the pager in destroyItem; instantiateItem reuses them last-in first-out
     * before inflating a new page.
     */
    private Stack<View> recycledViews = new Stack<View>();

    /**
     * Stays -1 until a configured page is found to fall on today; once set, it is only compared,
     * never reset.
     */
    private int todayPosition = -1;
    /**
     * Holds only attached pages: configurePage adds and destroyItem removes, so lookups for
     * detached positions return null.
     */
    private HashMap<Integer, ScheduleListView> viewsByPosition = new HashMap<Integer, ScheduleListView>();
    private WeakReference<ScheduleListView> todayViewRef;
    private final Calendar today;

    public DayListPagerAdapter(Activity activity, ScheduleController listener) {

        this.activity = activity;
        this.listenerRef = new WeakReference<ScheduleController>(listener);

        this.today = Calendar.getInstance(DateUtil.getAppTimeZone());
        // isToday compares against this calendar, which is now in the app time zone moved back by
        // DateUtil.getWeekStart() hours.
        today.add(Calendar.HOUR_OF_DAY, -DateUtil.getWeekStart());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view;
        if (recycledViews.isEmpty()) {

            LayoutInflater li = LayoutInflater.from(activity);
            view = li.inflate(ResourceIds3.layoutDayPage, container, false);
        } else {
            // A reused page is given a new position tag, empty view and adapter in configurePage,
            // so it shows the new position's day.
            view = recycledViews.pop();
        }

        configurePage(view, position);
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Removing the entry stops pauseAll, resumeAll and scrollDayTo from reaching a view that
        // no longer shows this position.
        this.viewsByPosition.remove(Integer.valueOf(position));
        recycledViews.add(view);
    }

    private void configurePage(View view, int position) {

        ScheduleListView lv = view.findViewById(ResourceIds2.dayList);

        lv.setTag(position);
        setupEmptyView(lv);

        ScheduleController listener = getListener();
        if (listener != null) {

            // configure the adapter on the list
            CursorAdapter2 adapter = listener.createDayView(position);
            lv.setAdapter(adapter);

            lv.setEmptyMessage("events");
            lv.setEmptyVisible(false);

            // store the list view keyed by position
            viewsByPosition.put(position, lv);

            // Today is searched for only until it is found, and each page checks just its own day
            // time. A page is therefore recognised only once the pager builds it. When today's
            // page is built again later, the else branch points the weak reference at its new list
            // view.
            if (// today position is not yet set
                    (todayPosition < 0)) {

                Calendar cal = Calendar.getInstance(DateUtil.getAppTimeZone());
                cal.setTimeInMillis(listener.getDayTime(position));
                if (isToday(cal)) {
                    todayPosition = position;
                    todayViewRef = new WeakReference<ScheduleListView>(lv);
                }

            } else if (todayPosition == position) {
                // this is the known today position
                todayViewRef = new WeakReference<ScheduleListView>(lv);
            }

            // bind the listener to the adapter
            listener.registerLoaderView(adapter, position);
        }
    }

    private boolean isToday(Calendar cal) {
        // A match needs both the calendar year and the day of year to agree, so day 40 of two
        // different years does not match.
        return (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) ? (cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) : false;
    }

    /**
     * Based on current time, find the closest position.
     */
    private int findClosestPositionToNow(Cursor cur) {

        // Returns -1 for a null cursor or one without a time_start column. An empty cursor, or one
        // whose times all fail to parse, gives 0.
        if (cur == null) return -1;

        final int timeColumn;
        try {
            timeColumn = cur.getColumnIndexOrThrow("time_start");
        } catch (Exception e) {
            LogUtil.logVerbose(LT, "Error in getClosestPositionToTime");
            return -1;
        }

        final long timeMilliseconds = DateUtil.now().getTime();

        int position = 0;
        String timeThis;
        Date dateThis;

        long closest = Long.MAX_VALUE;
        int thisPosition = 0;

        // thisPosition advances in the loop header, so rows skipped by continue still count and
        // the result stays a cursor row index. The cursor is left past its last row.
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext(), thisPosition++) {

            timeThis = cur.getString(timeColumn);
            dateThis = DateUtil.parseUtcDateTime(timeThis);
            if (dateThis == null) continue;

            // The strict comparison keeps the earlier row on a tie. Example: rows at 09:00, 11:00
            // and 14:00 with now at 12:15 give distances of 3h15, 1h15 and 1h45, so row 1 is
            // chosen.
            if (closest > Math.abs(dateThis.getTime() - timeMilliseconds)) {
                closest = Math.abs(dateThis.getTime() - timeMilliseconds);
                position = thisPosition;
            }
        }

        return position;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "" + position;
    }

    /**
     * Get the listener bound to this adapter
     *
     * @return
     */
    private ScheduleController getListener() {
        return listenerRef.get();
    }

    /**
     * Sets up the empty view
     *
     * @param lv
     */
    private void setupEmptyView(AzimovAdListView lv) {

        LayoutInflater li = LayoutInflater.from(Controller.getAppContext());
        View emptyView = li.inflate(ResourceIds3.layoutEmptyView, lv, false);
        lv.setEmptyView(emptyView);

        // the empty view's button requests an open slide
        Button meetupButton = emptyView.findViewById(ResourceIds2.emptyActionButton);
        // Tapping the empty-state button posts a request on the main thread bus to open the slide
        // panel at the end edge.
        meetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainThreadBus.post(new SlideRequest(Gravity.END, SlideRequest.SlideMode.open));
            }
        });
    }


    /**
     * Only pages currently attached are reached; pages built later start without this call.
     */
    public void pauseAll() {
        for (ScheduleListView lv : viewsByPosition.values()) {
            lv.stopEmptyHelper();
        }
    }

    public void resumeAll() {
        for (ScheduleListView lv : viewsByPosition.values()) {
            lv.startEmptyHelper();
        }
    }

    public void scrollDayTo(int position, int day) {

        ScheduleListView lv = viewsByPosition.get(position);
        // A day of 0 or less is ignored, as is a position with no attached page.
        if (lv != null && day > 0) {
            lv.selectPosition(day);
        }
    }

    public void updateClosestPosition(int position, Cursor cur) {

        // if not today position, ignore this
        if (position != todayPosition) return;

        // determine the closest to
        int itemPosition = findClosestPositionToNow(cur);
        // The weak reference yields null if the list view is gone, and then nothing scrolls. As in
        // scrollDayTo, a result of 0 or -1 leaves the list where it is.
        ScheduleListView lv = todayViewRef.get();

        if (lv != null && itemPosition > 0) {
            lv.selectPosition(itemPosition);
        }
    }


    /**
     * Update the page count
     *
     * @param pageCount
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // notifyDataSetChanged makes the pager read getCount again and add or remove pages.
        notifyDataSetChanged();
    }

    /**
     * Get the view for a page
     */
    public ScheduleListView getPageView(int position) {
        // Returns null for positions whose page is not currently attached.
        return this.viewsByPosition.get(position);
    }
}
