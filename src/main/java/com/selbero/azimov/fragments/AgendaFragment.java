/*
 * Builds one agenda list that mixes favorite events, read from cursor loader 10, with meeting
 * items produced by an EventListLoader, and adds one date header per calendar day. Each source
 * keeps its current items in its own bucket, keyed by item class. On each load, the bucket's old
 * contents become the removed list and its fresh contents the added list, and both go to the
 * computation executor. replaceItems swaps them into the shared items list, rebuilds the day
 * headers, sorts by date and posts a copy into displayItems on the list view's thread. Bus events
 * restart either the cursor loader or the meeting refresher.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.ListItemAdapter;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.answers.EventListLoader;
import com.selbero.azimov.contracts.DateCellRenderer;
import com.selbero.azimov.events.DateListItem;
import com.selbero.azimov.events.EventFavoriteListItem;
import com.selbero.azimov.events.FavoriteListItem;
import com.selbero.azimov.events.FlagState;
import com.selbero.azimov.events.FlagStateAlt;
import com.selbero.azimov.events.SyncCompletedEvent;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.services.AppExecutors;

import app.component.shortcut.ProductManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AgendaFragment extends AdListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Master list, written by replaceItems on executor threads; displayItems is the adapter's
     * backing list and is only refilled from this one in refreshAdapter.
     */
    private final List<DateCellRenderer> items = new Vector<>();
    private List<DateCellRenderer> displayItems = new ArrayList<>();

    /**
     * Handed to every EventFavoriteListItem built from a cursor row.
     */
    private EventAdapter loader;
    /**
     * Change notifications are turned off when this is created, so refreshAdapter notifies it
     * explicitly after refilling displayItems.
     */
    private ArrayAdapter<DateCellRenderer> eventAdapter;

    /**
     * Its listener, set in onCreate, calls loadInvitations each time it reports.
     */
    private EventListLoader refresher;

    // sorting
    private Map<Class, Vector<DateCellRenderer>> buckets = new HashMap<>();

    // locks
    private final Object loadLock = new Object();
    /**
     * cursorLock serializes buildItems and loadLock serializes loadInvitations, each over its own
     * bucket; replaceItems is synchronized on the fragment instead.
     */
    private final Object cursorLock = new Object();

    /**
     * Called only from replaceItems, after items already holds the new content.
     */
    private void sortItems(){
        // add the header items
        insertDayHeaders();

        // order by time
        items.sort((o1, o2) -> {
            Date d1 = o1.getDate();
            Date d2 = o2.getDate();
            // Equal times, or both null, compare equal. A null date sorts ahead.
            if (d1 == d2) {
                return 0;
            } else if (d1 == null) {
                return -1;
            } else if (d2 == null) {
                return 1;
            }
            // Non-null dates sort in time order, so a day header at 00:00 sorts ahead of that
            // day's 09:30 event.
            return d1.compareTo(d2);
        });

        // refresh adapter
        if (adList != null) {
            // sortItems runs on the executor, so the adapter refresh is queued onto the list
            // view's thread; while adList is null, nothing is pushed to the screen.
            adList.post(() -> {
                refreshAdapter();
            });
        }
    }

    /**
     * Inserts the day header items
     */
    private void insertDayHeaders() {
        // Old headers come out of items first, so each rebuild leaves exactly one header per day.
        Vector<DateCellRenderer> headers = buckets.get(DateListItem.class);
        // remove old headers
        for (DateCellRenderer cs : headers) {
            items.remove(cs);
        }
        headers.clear();
        // insert new headers
        Set<Date> ds = new HashSet<>();
        // Day boundaries follow the app time zone, not the device default.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(DateUtil.getAppTimeZone());
        for (int i = 0; i < items.size(); i++) {
            DateCellRenderer cs = items.get(i);
            // Truncating to midnight maps, say, 14:45:12.300 and 08:00 of the same day to one
            // Date, so the second ds.add returns false and only one header is made.
            c.setTime(cs.getDate());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date potential = c.getTime();
            if (ds.add(potential)) {
                headers.add(new DateListItem(potential));
            }
        }
        // Headers are appended at the end, and the sort that follows moves them into place.
        items.addAll(headers);
    }


    /**
     * Only an open cursor that is empty or not yet past its end is read. A cursor with no rows is
     * read too, so the previous favorites leave the list.
     */
    private void buildItems(Cursor data) {
        if (data != null && !data.isClosed() && (!data.isAfterLast() || data.getCount() == 0)) {
            // load favorites
            synchronized (cursorLock) {
                // The previous favorites are copied before clearing so replaceItems can remove
                // exactly those objects from items.
                Vector<DateCellRenderer> added = buckets.get(EventFavoriteListItem.class);
                List<DateCellRenderer> copyAdded = new ArrayList<>(added);
                added.clear();

                while (data.moveToNext()) {
                    // Rows are read from the cursor's current position onward.
                    added.add(new EventFavoriteListItem(data, loader));
                }

                // unpack
                final List<DateCellRenderer> added2 = new ArrayList<>(added); // double copy

                // update on other thread
                AppExecutors.getComputation().execute(() -> {
                    // Both lists are copies, so later bucket changes cannot alter what this task
                    // applies.
                    onItemsLoaded(added2, copyAdded);
                });
            }
        }
    }

    private void loadInvitations() {
        FragmentActivity context = getActivity();
        // buckets is null after onDestroy, and an activity is needed to build meeting items.
        if (context == null || buckets == null) {
            return;
        }

        // load invites
        synchronized (loadLock) {
            Vector<DateCellRenderer> added = buckets.get(FavoriteListItem.class);
            List<DateCellRenderer> copyAdded = new ArrayList<>(added);
            added.clear();
            Iterator<Meeting> meetings = refresher.iterator();
            while (meetings.hasNext()) {
                added.add(ProductManager.getInstance().getMeetingListItem(meetings.next(), context));
            }

            // unpack
            final List<DateCellRenderer> added2 = new ArrayList<>(added); // double copy

            // compare
            if (copyAdded.isEmpty() && added2.isEmpty()) {
                // With nothing before and nothing now, no re-sort or adapter refresh is scheduled.
                return;
            }

            // update on other thread
            AppExecutors.getComputation().execute(() -> {
                onInvitesLoaded(added2, copyAdded);
            });
        }
    }

    /**
     * Favorites need no preparation and go straight to replaceItems.
     */
    private void onItemsLoaded(List<DateCellRenderer> added, List<DateCellRenderer> removed) {
        replaceItems(added, removed);
    }

    private void onInvitesLoaded(List<DateCellRenderer> added, List<DateCellRenderer> removed) {
        // build cache
        for (DateCellRenderer item : added) {
            // getDate is called on each new invite here, on the executor, before the header pass
            // and the comparator read it.
            item.getDate();
        }

        // replace
        replaceItems(added, removed);
    }

    /**
     * Runs on the list view's thread and replaces the adapter contents with the whole sorted list.
     */
    private void refreshAdapter() {
        // add the items
        displayItems.clear();
        displayItems.addAll(items);
        // update adapter
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    private void restartLoader() {
        // Id 10 is the only id onCreateLoader answers, and restarting delivers a fresh cursor to
        // onLoadFinished.
        LoaderManager.getInstance(this).restartLoader(10, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The refresher and the buckets used later come from onCreate, which runs first.
        super.onActivityCreated(savedInstanceState);

        // create - refresher
        refresher.start(LoaderManager.getInstance(this));

        // create adapter
        if (eventAdapter == null) {
            eventAdapter = new ListItemAdapter(getActivity(), ResourceIds3.agenda_list_item, displayItems);
            eventAdapter.setNotifyOnChange(false);
        }

        // setup list view
        adList.setAdapter(eventAdapter);
        adList.setEmptyMessage(getSectionName());

        // start the loader
        restartLoader();
    }

    /**
     * Synchronized on the fragment, the monitor onDestroy holds while nulling buckets, so a late
     * update either finishes first or sees null and stops.
     */
    synchronized void replaceItems(List<DateCellRenderer> added, List<DateCellRenderer> removed) {
        if (buckets == null) {
            return;
        }
        // remove the old items
        items.removeAll(removed);
        // add the new items
        items.addAll(added);
        // sort
        sortItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create buckets
        buckets.put(EventFavoriteListItem.class, new Vector<>());
        // All three buckets must exist before any load, because the code that fetches them does
        // not check for null.
        buckets.put(FavoriteListItem.class, new Vector<>());
        buckets.put(DateListItem.class, new Vector<>());

        // create refresher
        refresher = new EventListLoader();
        // Each refresher report rebuilds the invite bucket.
        refresher.setListener(() -> {
            loadInvitations();
        });

        // create event adapter
        loader = ProductManager.getInstance().createCursorAdapter(getActivity(), null, null);
        loader.enableActionButton();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A loader is made only for id 10 and only when arguments exist; a missing "type" array
        // becomes an empty array.
        if (id == 10) {
            // favorite events only
            Bundle b = getArguments();
            if (b != null) {
                String[] types = b.getStringArray("type");
                if (types == null) {
                    types = new String[0];
                }
                return EventFavorites.getFavoriteEventsLoader(getActivity(), types);
            }
        }
        return null;
    }

    public void onDestroy() {
        this.refresher = null;
        this.items.clear();
        // Same monitor as replaceItems.
        synchronized (this) {
            this.buckets = null;
        }
        // release
        this.eventAdapter = null;
        super.onDestroy();
    }

    /**
     * Calendar changed, removed, or added
     */
    @Subscribe
    public void onCalendarChange(FlagState event) {
        restartLoader();
    }

    /**
     * Favorite changes triggers reorder
     */
    @Subscribe
    public void onFavoriteChange(ModelGroup event) {
        restartLoader();
    }

    @Subscribe
    public void onMeetingChange(SyncCompletedEvent event) {
        // A completed sync restarts the meeting refresher rather than the favorites cursor.
        refresher.start(LoaderManager.getInstance(this));
    }

    /**
     * Reminders changes triggers reorder
     */
    @Subscribe
    public void onReminderChange(FlagStateAlt event) {
        restartLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cursors from other loader ids are ignored.
        if (loader.getId() == 10) {
            buildItems(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing we can do at this point
    }
}
