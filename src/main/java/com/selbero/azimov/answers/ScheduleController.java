package com.selbero.azimov.answers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.AttrIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.DayListPagerAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.TabLayoutUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.FilterTabsHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.ScheduleFilterFragment;
import com.selbero.azimov.types.FavoriteStatus;
import com.selbero.azimov.model.CategoryPrefs;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.TableRecord;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.rows.DayHeaderFactory;
import com.selbero.azimov.schedule.IntBox;
import com.selbero.azimov.schedule.ScheduleFilter;
import com.selbero.azimov.schedule.SlideRequest;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FilterTabStrip;

import app.config.SettingsKt;
import app.component.shortcut.ProductManager;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Drives the schedule pager: the day tabs, the month menu and the top filter.
 */
@SuppressLint({"UnknownNullness", "SyntheticAccessor"})
public class ScheduleController implements
        LoaderManager.LoaderCallbacks<Cursor>,
        com.selbero.azimov.contracts.Lifecycle {

    protected final Context context;

    // The host of the pager, tabs and title
    final FilterTabsHost host;

    // The adapter for the pager
    private DayListPagerAdapter adapter;

    // The list of months with the index of first day in marker
    private List<MonthMarker> monthMarkers;

    // the last selected month
    private int selectedMonth = -1;

    // The last selected day
    private int lastSelectedDay = -1;

    // last event position
    private int lastEvent = -1;

    protected Activity activity;

    protected final NavigationRequest settings;

    // The loader manager
    private LoaderManager loaderManager;

    // The set of days
    List<Long> dayStarts;

    // the top filter
    ScheduleFilter topFilter;

    // Views that are tied back to a loader. Note the reference here, as
    // our rows may get discarded but that does not mean the loader should.
    private SparseArray<WeakReference<CursorAdapter2>> loaderViews;

    // Listeners attached by setupTabs, kept so a rebuild replaces rather than stacks them.
    private TabLayout.TabLayoutOnPageChangeListener tabPageChangeListener;
    private TabLayout.ViewPagerOnTabSelectedListener pagerTabSelectedListener;
    private ViewPager.OnPageChangeListener pageSelectListener;

    // One entry per run of consecutive days in the same month. firstDayIndex is the index into
    // dayStarts of that run's first day. A month that comes back in a later year gets its own
    // marker.
    private class MonthMarker {
        final int month;
        final int firstDayIndex;

        MonthMarker(int month, int firstDayIndex) {
            this.month = month;
            this.firstDayIndex = firstDayIndex;
        }

        /**
         * Value equality on both fields lets applyDays compare whole lists with List.equals, so a
         * moved month boundary also counts as a change.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MonthMarker)) return false;
            MonthMarker that = (MonthMarker) o;
            if (month != that.month) return false;
            return firstDayIndex == that.firstDayIndex;
        }

        @Override
        public int hashCode() {
            int result = month;
            result = 31 * result + firstDayIndex;
            return result;
        }
    }

    // initialize() must run last, because it reads settings and writes into topFilter.
    public ScheduleController(final FilterTabsHost host,
            NavigationRequest settings) {
        this.monthMarkers = new ArrayList<>();
        this.dayStarts = new ArrayList<>();
        this.topFilter = new ScheduleFilter();
        this.context = Controller.getAppContext();
        this.loaderViews = new SparseArray<>();
        this.host = host;
        this.activity = host.getHostActivity();
        this.settings = settings;
        this.loaderManager = host.getTabAdapter();

        initialize();
    }

    /**
     * Rebuild the tabs
     */
    private void rebuildTabs() {
        // Show all?
        if (SettingsKt.isScheduleShowAll() && (dayStarts.isEmpty() || dayStarts.get(0) != -1L)) {
            // Index 0 becomes the -1 "show all" page. selectCurrentDay skips it, and
            // createEventsLoader passes -1 on as the day start.
            this.dayStarts.add(0, -1L);
            // Month markers move along with the days they point at.
            List<MonthMarker> shifted = new ArrayList<>();
            for (MonthMarker marker : monthMarkers) {
                shifted.add(new MonthMarker(marker.month, marker.firstDayIndex + 1));
            }
            this.monthMarkers = shifted;
        }

        // setup the tabs in the adapter
        adapter.setPageCount(dayStarts.size());

        // Tabs must exist before refreshSelection, because selectTab ignores positions past the
        // tab count.
        setUp();
        refreshSelection();
    }

    /**
     * initialize the schedule
     */
    private void initialize() {
        if (settings != null) {
            // start filter?
            long savedFilterSerial = settings.getSavedFilterSerial();
            // -1 means no saved filter serial.
            if (savedFilterSerial != -1) {
                topFilter.setFilterSerial(savedFilterSerial, false);
            }

            restoreTopFilter();
        }
    }

    /**
     * Destroy all the current loaders and reload
     */
    private void restartLoaders() {
        // Only loaders registered through registerLoaderView restart here, keyed by page position.
        // The days loader (1122) is not among them.
        for (int i = 0; i < loaderViews.size(); i++) {
            int loaderId = loaderViews.keyAt(i);
            loaderManager.restartLoader(loaderId, null, this);
        }
    }

    /**
     * Select the closest date
     */
    private void selectCurrentDay() {
        final TimeZone tz = DateUtil.getAppTimeZone();
        final Calendar currentDay = Calendar.getInstance(tz);
        currentDay.setTime(DateUtil.now());
        // Moves "now" back by the day start hour, so a time before that hour counts as the
        // previous day. With day start hour 4, 02:30 on 10 March becomes 22:30 on 9 March and
        // matches the 9 March tab.
        currentDay.add(Calendar.HOUR, -DateUtil.getWeekStart());

        // Search the closest day.
        int index = -1;
        for (int i = 0; i < dayStarts.size(); i++) {
            long time = dayStarts.get(i);
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(time);

            // Skips the -1 "show all" entry.
            if (time != -1) {
                int diffy = cal.get(Calendar.YEAR) - currentDay.get(Calendar.YEAR);

                // Same day
                if (diffy == 0 && cal.get(Calendar.DAY_OF_YEAR)
                        == currentDay.get(Calendar.DAY_OF_YEAR)) {
                    index = i;
                    break;
                }

                // Hacky-hack that calculates the index difference from
                // the current day.
                int offset = cal.get(Calendar.DAY_OF_YEAR) +
                        (diffy *
                                (diffy > 0 ?
                                        currentDay.getActualMaximum(Calendar.DAY_OF_YEAR)
                                        : cal.getActualMaximum(Calendar.DAY_OF_YEAR)));
                // offset places a day on a scale that continues across years. Today is day 360 of
                // a 365-day year, and a day on 3 January next year gives 3 + 1*365 = 368 > 360, so
                // it is picked. A day in an earlier year gives doy - max, which is never larger.
                // Because dayStarts is ascending, the first later day wins.
                if (offset > currentDay.get(Calendar.DAY_OF_YEAR)) {
                    index = i;
                    break;
                }
            }
        }

        // No later day found: fall back to the last one
        if (index == -1) {
            // No later day found. An empty list gives -1, clamped to 0; selectTab then ignores 0
            // because no tab exists.
            index = dayStarts.size() - 1;
            index = index >= 0 ? index : 0;
        }

        // select the day
        selectTab(index);
        lastSelectedDay = index;
    }

    /**
     * Update the selection
     */
    private void updateSelection() {
        // Jumps to today only when nothing was selected or restored and the setting asks for it.
        if (lastSelectedDay < 0 && SettingsKt.isScheduleClosestDaySelected()) {
            selectCurrentDay();
        } else if (host.getViewPager().getCurrentItem() == lastSelectedDay) {
            selectedMonth = monthForPosition(lastSelectedDay);
            updateTitle();
        } else {
            host.getViewPager().setCurrentItem(lastSelectedDay);
        }
    }

    /**
     * Select a given tabid
     */
    private void selectTab(int position) {
        TabLayout tabs = host.getTabLayout();
        // Negative or out-of-range positions, such as the initial -1, are ignored completely.
        if (position >= 0 && position < tabs.getTabCount()) {
            TabLayout.Tab tab = tabs.getTabAt(position);
            if (tab != null) {
                if (position == 0) {
                    // The first tab posts the selection instead of selecting the tab
                    MainThreadBus.post(new IntBox(position));
                } else {
                    tab.select();
                }
            }
            // The pager moves for every valid position, including 0.
            host.getViewPager().setCurrentItem(position);
        }
    }

    // Loader ids for day pages equal page positions. A null cursor leaves the view's current
    // cursor in place.
    private void deliverLoaderResult(int id, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        WeakReference<CursorAdapter2> viewReference = loaderViews.get(id);

        if (viewReference == null) {
            return;
        }

        CursorAdapter2 cursorAdapter2 = viewReference.get();
        if (cursorAdapter2 != null) {
            cursorAdapter2.setCursor(cursor);

            // Scroll to the restored event position of the restored day
            if (id == lastSelectedDay && lastEvent > -1 && lastEvent < cursor.getCount()) {
                adapter.scrollDayTo(id, lastEvent);
            } else {
                adapter.updateClosestPosition(id, cursor);
            }
        } else {
            // nuke ref
            loaderViews.remove(id);
        }
    }

    /**
     * Update the title to represent the currently selected day
     */
    private void updateTitle() {
        TextView titleView = host.getTitleView();
        String title = monthName(selectedMonth);
        // Upper case only in tab mode.
        titleView.setText(host.isTabsEnabled() ? title.toUpperCase() : title);
    }

    private void parseDaysAsync(final Cursor cursor) {
        // A closed or exhausted cursor is skipped; an empty one is read, so earlier days go.
        // collectDays reads onward from the current position with moveToNext.
        if (cursor == null || cursor.isClosed() || (cursor.getCount() > 0 && cursor.isAfterLast())) {
            return;
        }

        AppExecutors.getComputation().execute(() -> {
            // called in background thread
            collectDays(cursor);
        });
    }

    /**
     * BG. Load the days in this contest
     */
    private Loader<Cursor> createDaysLoader() {
        Database db = DatabaseProvider.getDatabase();
        // Offset of the app zone from UTC at this moment. For UTC+2 this is 7,200,000 ms, which
        // becomes 2 hours; with day start hour 4 the result is -2.
        int offset = DateUtil.getAppTimeZone().getOffset(DateUtil.now().getTime());
        // milliseconds to whole hours
        offset = (int) (offset / 3600000L);
        offset -= DateUtil.getWeekStart();

        // The int offset is spliced into the date modifier, e.g. '-2 hour'. Grouping on the
        // shifted date puts events before the day start hour into the previous day.
        QueryBuilder sql = new QueryBuilder("SELECT date(time_start, '" + offset + " hour') AS day");
        sql.append(" FROM event");

        // Exclude events marked invisible in the Allowed table.
        final boolean excludeInvisibleEvents = db != null &&
                Database.tableExists(db, "Allowed") &&
                SettingsKt.isScrollCalendarAllDaysWithPermissionShown();

        sql.append(" WHERE time_start IS NOT NULL AND show_whatson=1");
        if (excludeInvisibleEvents) {
            sql.append(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " +
                    FavoriteStatus.invisible.getColumnValue() + " AND type = 'event')");
        }
        // One row per day. Ordering by time_start keeps days ascending, which collectDays and
        // selectCurrentDay rely on.
        sql.append(" GROUP BY day");
        sql.append(" ORDER BY time_start");
        return new SqlCursorLoader(context, sql, db != null ? db.getSqlDatabase() : null);
    }

    /**
     * Get the month for the day at the given position
     */
    private int monthAt(int position) {
        // position here is a month menu index (the item id), not a day index.
        return monthMarkers.get(position).month;
    }

    /**
     * Get the marker for a position
     */
    private int monthForPosition(int position) {
        // Returns the month of the last marker whose firstDayIndex is at most position. The first
        // marker is used for anything before the second one. With markers (2,0) and (3,5),
        // position 3 gives 2 and position 7 gives 3. With no markers the result is 0.
        MonthMarker last = null;
        for (int i = 0; i < monthMarkers.size(); i++) {
            MonthMarker current = monthMarkers.get(i);
            if (last != null && current.firstDayIndex > position) {
                return last.month;
            }
            last = current;
        }
        return last != null ? last.month : 0;
    }

    /**
     * Get the month name
     */
    private String monthName(Integer month) {
        // Expects a Calendar month, 0 to 11. Names come from the default locale.
        return new DateFormatSymbols().getMonths()[month];
    }

    /**
     * setup listeners and such
     */
    private void setUp() {
        // tabs
        setupTabs();

        // filter chips
        loadFilterChips();
    }

    /**
     * Build the menu
     */
    private void buildMonthMenu() {
        Activity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }

        // With no days there is no menu, and the title is left as it is.
        if (monthMarkers.size() == 0) {
            return;
        }

        // ensure we have a month to show
        if (selectedMonth < 0) {
            selectedMonth = monthForPosition(lastSelectedDay);
        }

        // update the title
        updateTitle();

        // fill the menu with all the months
        final View anchor = host.getTitleView();
        // Rebuilt on every call. Each item id is its marker index, which onMonthSelected reads
        // back.
        PopupMenu menu = new PopupMenu(activity, anchor);
        Menu m = menu.getMenu();
        for (int i = 0; i < monthMarkers.size(); ++i) {
            m.add(0, i, i, monthName(monthMarkers.get(i).month));
        }

        // if there is a single entry in the menu then the menu is "disabled"
        menu.setOnMenuItemClickListener(this::onMonthSelected);
        // With a single month no click listener is set here, so the menu is not opened from the
        // title.
        if (monthMarkers.size() > 1) {
            anchor.setOnClickListener(view -> menu.show());
        }
    }

    /**
     * Refresh the selection
     */
    private void refreshSelection() {
        // Update the tabs
        updateSelection();

        // build the months
        buildMonthMenu();
    }

    /**
     * Load the filter tabs
     */
    private void loadFilterChips() {
        // The strip is loaded only when at least one of the two top filter settings is on.
        if (!SettingsKt.isScheduleTopFilterEnabled()
                && !SettingsKt.isScheduleTopfilterSelectorRolloverEnabled()) {
            return;
        }

        // Hold the strip weakly while the filters load in the background.
        final WeakReference<FilterTabStrip> filterTabsRef =
                new WeakReference<>(host.getFilterTabs());

        // select the currently selected tab tabs
        AppExecutors.getComputation().execute(() -> selectCurrentFilter(filterTabsRef));
    }

    /**
     * Setup the pager.
     */
    private void setupAdapter() {
        // The adapter is kept across calls and only re-attached to the pager.
        if (adapter == null) {
            this.adapter = new DayListPagerAdapter(activity, this);
        }
        host.getViewPager().setAdapter(this.adapter);
    }

    /**
     * Occurs in a background thread.  Collect the days
     * and update the main thread.
     */
    private void collectDays(final Cursor cursor) {
        // A new SimpleDateFormat per call, since the class is not thread-safe and this runs on a
        // background thread. Parsing in the app zone yields midnight of that day in the app zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(DateUtil.getAppTimeZone());
        final List<Long> newDayStarts = new ArrayList<>();
        final List<MonthMarker> newMonthMarkers = new ArrayList<>();
        int lastMonth = -1;

        int dayPosition = 0;
        while (cursor.moveToNext()) {
            // A row that fails to parse is logged and skipped without advancing dayPosition, so
            // marker indices stay aligned with newDayStarts.
            String dstr = cursor.getString(0);
            try {
                final Date date = sdf.parse(dstr);
                Calendar cal = Calendar.getInstance(DateUtil.getAppTimeZone());
                cal.setTimeInMillis(date.getTime());
                int month = cal.get(Calendar.MONTH);

                // Rows are ascending, so a marker is added only when the month differs from the
                // previous row.
                if (lastMonth != month) {
                    // the day position
                    newMonthMarkers.add(new MonthMarker(month, dayPosition));
                    lastMonth = month;
                }

                // Add to days
                newDayStarts.add(cal.getTimeInMillis());
                ++dayPosition;
            } catch (ParseException e) {
                LogUtil.logVerbose("ScheduleController", e.getMessage());
            }
        }

        // schedule to run in ui thread
        UiUtils.runOnUiThread(() -> {
            // Apply to UI if differences are found
            applyDays(newMonthMarkers, newDayStarts);
        });
    }

    /**
     * Month menu selector
     */
    private boolean onMonthSelected(MenuItem item) {
        // The item id is the marker index set in buildMonthMenu.
        final int pos = item.getItemId();
        int month = monthAt(pos);

        // Picking the month already shown does nothing, so the pager stays on the current day.
        if (month != selectedMonth) {
            selectedMonth = month;
            updateTitle();

            // set position as the last
            lastSelectedDay = monthMarkers.get(pos).firstDayIndex;

            // select the first day in the month
            selectTab(lastSelectedDay);
        }

        return true;
    }

    /**
     * Build the tabs for the strip.
     */
    private void buildTabs(TabLayout tabLayout) {
        final Calendar cal = Calendar.getInstance(DateUtil.getAppTimeZone());
        DayHeaderFactory dayHeaderFactory = new DayHeaderFactory();

        // Rebuilt from scratch, one tab per dayStarts entry, including the -1 "show all" entry.
        tabLayout.removeAllTabs();

        int height = 0;
        for (int i = 0; i < dayStarts.size(); ++i) {
            final TabLayout.Tab tab = tabLayout.newTab();
            cal.setTimeInMillis(dayStarts.get(i));

            final View view = dayHeaderFactory.createView(cal);

            // The height of the day element is the height
            // of the tabs. So after we force measure it, we
            // can read the logical size.
            if (i == 0) {
                // measure(0, 0) passes UNSPECIFIED on both axes, giving the view's natural height.
                // Only the first view is measured; every day view is taken to share that height.
                view.measure(0, 0);
                height = view.getMeasuredHeight();
            }
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        // A height of 0 leaves the layout params unchanged.
        if (height > 0) {
            tabLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Show the tabs
     */
    private void showTabs(final TabLayout tabLayout) {
        configureTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * (BG)
     * Select the current tab
     */
    private void selectCurrentFilter(
            final WeakReference<FilterTabStrip> filterTabsRef) {
        // Without categories the strip is never made visible.
        if (CategoryPrefs.getFilterIds(false).length == 0) {
            return;
        }

        // Targeted filter
        final long filterSerial = topFilter.getFilterSerial();

        // All the filters for this app
        final long[] filterSerials = CategoryPrefs.getFilterIds(true);

        // Get the selected filter
        int position = 0;

        // The last matching serial wins. No match leaves position 0.
        for (int i = 0; i < filterSerials.length; ++i) {
            if (filterSerials[i] == filterSerial) {
                position = i;
            }
        }

        final int selected = position;
        // The strip is touched only on the UI thread.
        UiUtils.runOnUiThread(() -> applyFilterStrip(filterTabsRef, selected));
    }

    /**
     * Configure the tab layout
     */
    private void configureTabLayout() {
        TabLayout tabLayout = host.getTabLayout();

        // set layout tab mode
        if (!TabLayoutUtils.isTabModeSet(tabLayout)) {
            // Applied only when no tab mode has been set yet, so a mode chosen elsewhere is kept.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    /**
     * Filter listener changed
     */
    private void onFilterChanged(long filterId, int position) {
        topFilter.setFilterSerial(filterId, false);
        // The same topFilter instance is posted, not a copy.
        MainThreadBus.post(topFilter);
    }

    /**
     * Update the filter strip
     */
    private void applyFilterStrip(
            final WeakReference<FilterTabStrip> filterTabsRef,
            int selected) {

        // The strip may have been released in the meantime.
        FilterTabStrip tabs = filterTabsRef.get();
        if (tabs != null) {
            tabs.setVisibility(View.VISIBLE);
            tabs.setOnFilterChangeListener(this::onFilterChanged);
            tabs.setCurrentItem(selected);
        }
    }

    /**
     * Update the data, refreshing the ui if changed
     */
    private void applyDays(
            final List<MonthMarker> newMonthMarkers,
            final List<Long> newDayStarts) {
        // Compares by value through MonthMarker.equals and Long.equals. A reload with identical
        // days does not rebuild the tabs.
        if (!newMonthMarkers.equals(this.monthMarkers) || !newDayStarts.equals(this.dayStarts)) {
            this.monthMarkers = newMonthMarkers;
            this.dayStarts = newDayStarts;

            // apply changes
            rebuildTabs();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The days loader has no view. Other pages drop the reset cursor; entries whose adapter
        // was collected are removed.
        if (loader.getId() != 1122) {
            int id = loader.getId();
            WeakReference<CursorAdapter2> viewReference = loaderViews.get(id);
            if (viewReference != null) {
                CursorAdapter2 cursorAdapter2 = viewReference.get();
                if (cursorAdapter2 != null) {
                    cursorAdapter2.setCursor(null);
                } else {
                    loaderViews.remove(id);
                }
            }
        }
    }

    /**
     * Select the appropriate page to display
     *
     * @param position the position of the page
     */
    protected void selectPage(final int position) {
        // Called for every page change. lastSelectedDay and selectedMonth follow swipes, so the
        // title and saved state match the visible page.
        MainThreadBus.post(new IntBox(position));
        host.getViewPager().setCurrentItem(position);
        selectedMonth = monthForPosition(position);
        lastSelectedDay = position;
        updateTitle();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An activity-less host discards the days result. It is parsed off the UI thread.
        if (loader.getId() == 1122) {
            // Days are only parsed while the host has an activity
            if (host.getHostActivity() != null) {
                parseDaysAsync(data);
            }
        } else {
            deliverLoaderResult(loader.getId(), data);
        }
    }

    @Override
    public void onSave(Bundle state) {
        // The keys must match the ones read in onRestore.
        state.putSerializable("top_filter", topFilter);
        state.putInt("state_last_selected_day", lastSelectedDay);
        state.putInt("state_last_event", lastEvent);
    }

    /**
     * Handle menu items selection
     */
    public void onFilterMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // the filter menu item
            case 234: {
                MainThreadBus.post(
                        new SlideRequest(Gravity.END, SlideRequest.SlideMode.toggle));
                return;
            }
        }
    }

    /**
     * Update the pager adapter
     */
    void resetPagerAdapter() {
        ViewPager viewPager = host.getViewPager();
        int currentItem = viewPager.getCurrentItem();
        // Setting an adapter resets the pager's position, so the current item is captured first
        // and restored afterwards.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 1122 is the id of the days loader
        return id != 1122 ?
                createEventsLoader(id) : createDaysLoader();
    }

    public long getDayTime(int position) {
        // Returns -1 for the "show all" page.
        return dayStarts.get(position);
    }

    /**
     * BG. Create an events loader for a given day
     */
    protected Loader<Cursor> createEventsLoader(int position) {
        // query all the talks for this day
        long dayStart = dayStarts.get(position);
        EventQuery query = topFilter.buildFilter(dayStart);

        // Lock the filter when the request asks for it.
        query.setFilterLocked(settings != null && settings.isFilterLocked());
        return query.build();
    }

    /**
     * Add a day loader
     */
    public void registerLoaderView(
            CursorAdapter2 cursorAdapter,
            int position) {
        // The key is the page position, which is also the loader id, so positions must never equal
        // 1122. restartLoader rather than initLoader gives a re-registered page fresh data.
        loaderViews.put(position, new WeakReference<>(cursorAdapter));

        // Schedule to load other days
        loaderManager.restartLoader(position, null, this);
    }

    protected void restoreTopFilter() {
        // Initialize the filter with the stored settings
        if (settings != null) {
            // When parsing yields null, the filter is left untouched.
            String filter = settings.getFilterSerial();
            Long filterSerial = ParseUtils.parseLong(filter, null);
            if (filterSerial != null) {
                topFilter.addIncludedEventId(filterSerial);
            }
        }
    }

    /**
     * Set the layout as a tabbed layout
     */
    public void setupTabs() {
        TabLayout tabLayout = host.getTabLayout();
        if (tabLayout != null) {
            buildTabs(tabLayout);

            if (tabPageChangeListener != null) {
                host.getViewPager().removeOnPageChangeListener(tabPageChangeListener);
            }
            if (pagerTabSelectedListener != null) {
                tabLayout.removeOnTabSelectedListener(pagerTabSelectedListener);
            }
            tabPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
            pagerTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(host.getViewPager());
            host.getViewPager().addOnPageChangeListener(tabPageChangeListener);
            tabLayout.addOnTabSelectedListener(pagerTabSelectedListener);

            // select the last day if possible
            if (lastSelectedDay > -1) {
                selectTab(lastSelectedDay);
            }

            // delay the showing of the tabs till they're added
            tabLayout.post(() -> showTabs(tabLayout));
        }

        if (pageSelectListener != null) {
            host.getViewPager().removeOnPageChangeListener(pageSelectListener);
        }
        pageSelectListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        host.getViewPager().addOnPageChangeListener(pageSelectListener);
    }

    @Override
    public void onResume() {
        MainThreadBus.register(this);
        if (adapter != null) {
            adapter.resumeAll();
        }
    }

    @Override
    public void onStop() {
        MainThreadBus.unregister(this);
        if (adapter != null) {
            adapter.pauseAll();
        }
    }

    @Override
    public void onRestart() {
        // Records the first visible row of the current page. deliverLoaderResult scrolls back to
        // it after reload.
        AzimovAdListView currentListView = adapter.getPageView(lastSelectedDay);
        if (currentListView != null && currentListView.getAdapter() != null) {
            lastEvent = currentListView.getFirstVisiblePosition();
        }
    }

    @Override
    public void onRestore(Bundle state) {
        if (state != null) {
            if (state.containsKey("top_filter")) {
                this.topFilter = (ScheduleFilter) state.getSerializable("top_filter");
            }
            // A missing key falls back to -1, meaning no restored day or event.
            lastSelectedDay = state.getInt("state_last_selected_day", -1);
            lastEvent = state.getInt("state_last_event", -1);
        }
    }

    @Subscribe
    public void onNewScheduleFilters(ScheduleFilter filter) {
        this.topFilter = filter;
        // When the filter changes, tabs are invalid
        host.reset();

        // Restart the loaders for the current filter
        restartLoaders();
    }

    public CursorAdapter2 createDayView(int position) {
        // The host activity must be a FragmentActivity, or this cast throws.
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        EventAdapter cursorAdapter = ProductManager
                .getInstance()
                .createCursorAdapter(fragmentActivity, null, eventClickListener);
        cursorAdapter.setShowNameHeaders(SettingsKt.isScheduleNameIndexSectionsEnabled());
        return cursorAdapter;
    }

    /**
     * Invoked when the day query is complete.  Setup the adapter
     * and title bar.
     */
    public void onDataReady() {
        // Setup the adapter
        setupAdapter();
        adapter.setPageCount(dayStarts.size());

        // check for restore
        if (dayStarts.isEmpty()) {
            // With no days yet, the days loader starts. Its result runs through onLoadFinished,
            // parseDaysAsync and applyDays, which rebuilds the tabs.
            loaderManager.restartLoader(
                    1122, null, this);
        } else {
            // rebuild the tabs
            rebuildTabs();
        }
    }

    /**
     * Create the menu item to open event filters.
     */
    public Menu addFilterAction(Menu menu) {
        if (ScheduleFilterFragment.shouldShowFilters(context)) {
            int resId;
            boolean isFiltered = topFilter.isFiltered();
            String title = context.getString(isFiltered ?
                    StringIds.filters_active : StringIds.filters)
                    .toUpperCase();

            // Id 234 is the case handled in onFilterMenuItemSelected.
            MenuItem add = menu.add(
                    Menu.NONE, 234, 0, title);

            Drawable drawable = ContextCompat.getDrawable(
                    context, isFiltered ? ResourceIds.ic_filter_active
                            : ResourceIds.ic_filter);

            if (drawable != null) {
                // mutate() keeps changes to this drawable from reaching other users of the same
                // resource.
                drawable = drawable.mutate();
            }

            TextView view = new AzimovTextView(context,
                    Typeface.BOLD);
            int pad = UiUtils.dpToPx(6);
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(12);
            view.setBackgroundColor(
                    ThemeUtils.resolveColor(
                            Controller.getAppContext(),
                            AttrIds.filterBackground));

            if (SettingsKt.isScheduleFilterIconShown()) {
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                view.setContentDescription(title);
            }
            // TEXT, beside the icon when it shows (its art is a placeholder)
            view.setText(title);
            resId = isFiltered ? AttrIds.filterActiveText : AttrIds.filterText;
            view.setTextColor(ThemeUtils.resolveColor(context, resId));
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(view1 -> {
                MainThreadBus.post(
                        new SlideRequest(Gravity.END, SlideRequest.SlideMode.toggle));
            });
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // With an action view, clicks go to the view's own listener, which posts the same
            // SlideRequest as onFilterMenuItemSelected.
            add.setActionView(view);
        }
        return menu;
    }

    private View.OnClickListener eventClickListener = view -> {
        long eventSerial = EventAdapter.getIdFromTag(view);

        DataObject dataObject = new Event(eventSerial);
        if (!SettingsKt.isDetailEventViewForced()) {

            // Check if the event is part of a group.  If this
            // is the case, redirect to the group view.
            long eventTypeSerial = Event.getEventTypeOf(eventSerial);

            // Only a type whose details stand for its events' (as Event.loadAsync decides) redirects
            // to the group. The forced-detail setting skips the lookup entirely.
            if (!TableRecord.showsOwnDetails(eventSerial, eventTypeSerial)) {
                dataObject = new EventType(eventTypeSerial);
            }
        }
        dataObject.loadAsync();
    };
}
