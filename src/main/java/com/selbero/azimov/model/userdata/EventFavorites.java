package com.selbero.azimov.model.userdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NotificationUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.events.FavoriteRowAction;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AlarmReceiver;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.payload.store.FavoriteStore;
import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * User favorites.
 */
public class EventFavorites extends DatabaseHelper {

    /**
     * Gets the columns that must be present in an event table to return as a favorite.
     *
     * @return The where clause.
     */
    public static String getColumns() {
        return CountQuery.qualifiedColumns("EventFavorites",
                "serial",
                "pid",
                "active");
    }

    /**
     * Gets the loader for favourite events.
     *
     * @param columns The columns.
     * @return The cursor loader.
     */
    public static SqlCursorLoader getFavoriteEventsLoader(
            Context context, String[] columns) {
        List<Long> ids = getFavoriteIds();

        // Remove any child events if necessary.
        if (!SettingsKt.isFavoritesChildEventsShown()) {
            // Filters the ids list in place before it is used to load events.
            removeChildEvents(ids);
        }

        return Event.loadEventsBySerialsOfTypes(context, ids, columns);
    }

    /**
     * Queries the events using an internal query.
     *
     * @param selection The selection.
     * @param args The selection arguments.
     * @return The cursor loader.
     */
    public static SqlCursorLoader queryEvents(
            Context context, String selection, String[] args) {
        return Event.loadEventsBySerialString(context, selection, args);
    }

    /**
     * Gets the active state of the favourite for an event.
     *
     * @param serial The event serial.
     * @return The state.
     */
    public static int getActiveState(long serial) {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(serial), getPid()},
                null,
                null,
                null);

        // Returns 0 when no non-zero row exists for this event and pid.
        int active = 0;

        if (cursor.moveToFirst()) {
            active = cursor.getInt(0);
        }

        cursor.close();
        return active;
    }

    /**
     * Gets the event reminder.
     * @param serial The serial.
     * @return The time.
     */
    public static int getReminder(long serial) {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"reminder"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(serial), getPid()},
                null,
                null,
                null,
                "1");

        // Returns 0 when there is no row or no cursor.
        int reminder = 0;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                reminder = cursor.getInt(0);
            }

            cursor.close();
        }

        return reminder;
    }

    /**
     * Gets the id's of events that are at this requested time.
     *
     * @param event event to check for conflicting favourites.
     * @param onlyEventsRequiringReg True to only check events that require registration.
     * @return The currently favorited events that conflict with the given one.
     */
    public static long[] getConflictingEvents(Event event, boolean onlyEventsRequiringReg) {

        String favoritesWhere = "(" + EventFavorites.getColumns() + ")";
        // ?1 is one numbered parameter reused three times, so a single argument fills it. IS NOT
        // excludes the event itself.
        String sql = "SELECT e.serial, (SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, (SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop FROM event AS e WHERE e.serial IS NOT ?1 \n" +
                " AND e.serial IN " + favoritesWhere +
                (onlyEventsRequiringReg ? " AND e.registration_requirement > 0" : "") +
                " AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start) OR (target_time_start <= e.time_start AND target_time_stop > e.time_start))";

        Cursor cursor = null;
        try {
            cursor = DatabaseProvider.getInstance().rawQuery(
                    sql, new String[]{String.valueOf(event.getSerial())});

            // The array is sized from the row count and filled in row order.
            long[] conflicts = new long[cursor.getCount()];

            int index = 0;
            while (cursor.moveToNext()) {
                conflicts[index] = cursor.getLong(0);
                index++;
            }

            return conflicts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Removes events from the list that have parents.
     *
     * @param ids the list of ids.
     */
    private static void removeChildEvents(List<Long> ids) {
        // Returning early also avoids building an empty "IN ()" clause.
        if (ids == null || ids.isEmpty()) {
            // No items to remove.
            return;
        }

        try {
            Cursor cursor = DatabaseProvider.getInstance().query(
                    "event_event_links",
                    new String[]{"event_child"},
                    "event_child IN (" + TextUtils.join(",", ids) + ")",
                    null,
                    null,
                    null,
                    null);

            try (cursor) {
                while (cursor.moveToNext()) {
                    // getLong returns a long, which boxes to Long, so this calls remove(Object)
                    // and removes by value. An int here would remove by index instead.
                    ids.remove(cursor.getLong(0));
                }
            }
        } catch (Exception ex) {
            LogUtil.logTaggedErrorWithThrowable(
                    "EventFavorites",
                    "removeChildEvents",
                    ex);
        }
    }

    /**
     * Gets the favorite serial numbers.
     *
     * @return The serial numbers.
     */
    public static List<Long> getFavoriteIds() {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active <> 0",
                new String[]{getPid()},
                null,
                null,
                null);

        ArrayList<Long> serials = new ArrayList<Long>(cursor.getCount());

        while (cursor.moveToNext()) {
            serials.add(cursor.getLong(0));
        }

        cursor.close();

        return serials;
    }

    /**
     * Gets the favorite events.
     *
     * @return The favorite events.
     */
    public static Event[] getFavoriteEvents() {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active>=1",
                new String[]{getPid()},
                null,
                null,
                null);

        // Never returns null: a missing cursor or no rows give an empty array.
        Event[] eventIds = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                eventIds = new Event[cursor.getCount()];

                int index = 0;
                while (cursor.moveToNext()) {
                    eventIds[index] = new Event(cursor.getLong(0));
                    index++;
                }
            } else {
                eventIds = new Event[0];
            }

            cursor.close();
        } else {
            eventIds = new Event[0];
        }

        return eventIds;
    }

    /**
     * @return list of events that are added to calendar
     */
    public static List<Event.EventActions> getCalendarEvents() {
        List<Event.EventActions> events = new ArrayList<>();
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"DISTINCT serial"},
                "pid = ? AND active>=1 AND calendar_event_id > 0",
                new String[]{getPid()},
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                events.add(new Event.EventActions(new Event(cursor.getLong(0))));
            }
            cursor.close();
        }

        return events;
    }

    /**
     * Checks to see if this event has feedback.
     *
     * @param serial serial.
     * @return true if it has.
     */
    public static boolean hasFeedback(long serial) {

        QueryBuilder builder = new QueryBuilder("SELECT de.serial");
        builder.append(" FROM data_extensions de");
        builder.append(" JOIN event e ON e.serial=de.serial_ref");
        builder.append(" AND e.details_display_type=de.table_name");
        builder.append(" AND e.serial=?");
        // Arguments are added in the same order as their placeholders: the event serial first,
        // then the style.
        builder.addArgument(String.valueOf(serial));
        builder.append(" JOIN details_display dd ON dd.type=de.table_name  AND dd.style=?  AND dd.data_extension_key=de.key");
        builder.addArgument("feedback");

        Cursor cursor = DatabaseProvider.getInstance().query(builder);
        boolean hasFeedback = false;

        if (cursor != null) {
            hasFeedback = cursor.getCount() > 0;
            cursor.close();
        }

        return hasFeedback;
    }

    /**
     * Determine if an event is a favorite.
     *
     * @param serial The event serial.
     * @return True if the event is a favorite.
     */
    public static boolean isFavorite(long serial) {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(serial), getPid()},
                null,
                null,
                null);

        boolean isFavorite = cursor.moveToFirst();
        cursor.close();
        return isFavorite;
    }

    /**
     * Gets the calendar event associated with this event and reminder.
     *
     * @param event The event.
     * @return The calendar id for the added event (or 0 if no synced event).
     */
    public static long getCalendarEventId(Event event) {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"calendar_event_id"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(event.getSerial()), getPid()},
                null,
                null,
                null,
                "1");

        long calendarId = 0;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                calendarId = cursor.getLong(0);
            }

            cursor.close();
        }

        return calendarId;
    }

    /**
     * Gets the calendar id for the current event.
     *
     * @param event The event.
     * @return The calendar id associated with this event.
     */
    public static int getCalendarId(Event event) {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"calendar_id"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(event.getSerial()), getPid()},
                null,
                null,
                null,
                "1");

        int calendarId = 0;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                calendarId = cursor.getInt(0);
            }

            cursor.close();
        }

        return calendarId;
    }

    /**
     * Sets the calendar event.
     *
     * @param event      The event.
     * @param calendarId The calendar id.
     * @param eventId    The generate id for the event.
     */
    public static void setCalendarEvent(Event event, int calendarId, long eventId) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("calendar_event_id", eventId);

        getDatabase().update("EventFavorites", values, "serial = ? AND pid = ?", new String[]{Long.toString(event.getSerial()), getPid()});
    }

    /**
     * Cancels the reminders.
     *
     * @param e              The event.
     * @param removeReminder True to also clear the stored reminder.
     */
    public static void cancelReminders(Event e, boolean removeReminder) {
        // Title and subtitle are read before any clearing because cancelAlarm needs them to
        // rebuild the matching PendingIntent.
        Cursor cursor = getDatabase().query("EventFavorites",
                new String[]{"title", "subtitle"},
                "serial = ? AND pid = ?", new String[]{String.valueOf(e.getSerial()), getPid()}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                cancelAlarm((int) e.getSerial(), cursor.getString(0), cursor.getString(1));
                if (removeReminder) {
                    // This clears title and subtitle to "", so it must follow cancelAlarm for the
                    // row.
                    EventFavorites.updateReminder(e, 0);
                }
            }

            cursor.close();
        }
    }

    /**
     * Updates the reminder.
     *
     * @param e        The event.
     * @param reminder The time reminder.
     */
    public static void updateReminder(Event e, int reminder) {
        ContentValues values = new ContentValues();
        // Stored as text. A reminder of 0 blanks the title and subtitle; otherwise the start time
        // is formatted in the app time zone.
        values.put("reminder", String.valueOf(reminder));
        values.put("title", (reminder == 0 ? "" : e.name()));
        values.put("subtitle", reminder == 0 ? "" : DateUtil.longDateFormat(DateUtil.getAppTimeZone()).format(e.getStartTime()));

        getDatabase().update("EventFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(e.getSerial()), getPid()});
    }

    /**
     * Cancels the alarm.
     *
     * @param serial  The event serial.
     * @param title   The title.
     * @param message The message.
     */
    public static void cancelAlarm(long serial, String title, String message) {
        final AlarmManager alarms = (AlarmManager) Controller.getContext().getSystemService(Context.ALARM_SERVICE);
        // Only an alarm whose PendingIntent matches this serial, title and message is cancelled.
        // The serial is narrowed to int.
        final PendingIntent updateServiceIntent = NotificationUtil.createAlarmPendingIntent((int) serial, title, message, AlarmReceiver.class);
        alarms.cancel(updateServiceIntent);
    }

    /**
     * Cancels the reminders of a favourite.
     *
     * @param serial         The event serial.
     * @param queueReminders True to also clear the stored reminder.
     */
    public static void removeFavorite(long serial, boolean queueReminders) {
        final Event e = new Event(serial);
        // Cancels alarms only; the active state of the favorite is not changed.
        EventFavorites.cancelReminders(e, queueReminders);
    }

    /**
     * Marks the given values as synced.
     *
     * @param values The value.
     */
    public static void markSynchronised(Collection<Integer> values) {
        final ContentValues update = new ContentValues();
        update.put("synchronised", 1);

        getDatabase().update(
                "EventFavorites",
                update,
                "_id IN (" + TextUtils.join(",", values) + ") AND pid = ?",
                new String[]{getPid()});
    }

    /**
     * Sets a reminder for the event.
     *
     * @param e      The event.
     * @param reminder The reminder in minutes.
     */
    public static boolean setReminder(Event e, int reminder) {
        if (e != null) {
            // Existing alarms are always cancelled first, even when this returns false.
            EventFavorites.cancelReminders(e, true);

            if (reminder <= 0 || e.getStartTime() == null) {
                return false;
            }

            // Long arithmetic: 15 minutes gives 900,000 ms, so an event starting at 10:00 gets its
            // alarm at 9:45.
            final long millis = reminder * 60000L;
            Date d = e.getStartTime();

            if (d != null) {
                long time = d.getTime() - millis;

                // Ensure that the time is in the future
                if (time > System.currentTimeMillis()) {
                    // Update the reminder
                    EventFavorites.updateReminder(e, reminder);
                    EventFavorites.scheduleAlarm(e, time);
                }

                // Returns true even when the alarm time has passed and nothing was scheduled.
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Gets the cursor of data that has not been synchronised.
     *
     * @return The cursor.
     */
    public static Cursor getUnsynchronised() {
        return getDatabase().query(
                "EventFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0",
                new String[]{getPid()}, null,
                null, null);
    }

    /**
     * Gets the cursor of data that has not been synchronised externally.
     *
     * @return The cursor.
     */
    public static Cursor getUnsynchronisedExternal() {
        return getDatabase().query(
                "EventFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised_ext=0",
                new String[]{getPid()}, null,
                null, null);
    }

    /**
     * Advances the favorite state of an event and saves it to the favorite store.
     *
     * @param e     The event to update.
     * @param state The current state.
     * @return The new state.
     */
    public static int enqueueReminderJob(final Event e, int state) {
        // Advances to the next state, wrapping to 0 after the last one; the record is stamped with
        // the current time.
        state = (state + 1) % (FavoriteRowAction.maxFavoriteDegree() + 1);
        final FavoriteStore store = new FavoriteStore();
        store.saveFavorite(new ActivityRecord<>(new Date(), e, state), 0, null);
        return state;
    }

    /**
     * Schedules the reminder alarms for existing favorites.
     */
    public static void rescheduleReminders() {
        Cursor cursor = getDatabase().query(
                "EventFavorites",
                new String[]{"serial", "reminder"},
                "pid = ? AND reminder!=0 AND active=1",
                new String[]{getPid()},
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long serial = cursor.getLong(0);
                Event event = new Event(serial);

                // Events that are not schedulable keep their stored reminder untouched.
                if (!event.isPast()) {
                    EventFavorites.scheduleReminder(event, cursor.getInt(1));
                }
            }

            cursor.close();
        }
    }

    /**
     * Schedules the reminder for the given event.
     *
     * @param event   The event.
     * @param reminder The reminder.
     * @return True if the reminder was set.
     */
    public static boolean scheduleReminder(Event event, int reminder) {
        if (event != null && reminder > 0 && event.getStartTime() != null) {
            final long millis = reminder * 60000L;
            Date d = event.getStartTime();

            if (d != null) {
                long time = d.getTime() - millis;

                // Ensure that the time is in the future
                if (time > System.currentTimeMillis()) {
                    // An alarm time in the past cancels the reminders and clears the stored
                    // reminder, yet the method still returns true.
                    EventFavorites.scheduleAlarm(event, time);
                } else {
                    // The reminder time has passed, so cancel it
                    EventFavorites.removeFavorite(event.getSerial(), true);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Schedules the alarm.
     *
     * @param e The event.
     * @param timeToScheduleAlarm The time to schedule the alarm.
     */
    public static void scheduleAlarm(Event e, long timeToScheduleAlarm) {
        Event.EventActions eventActions = new Event.EventActions(e);
        // The alarm is set through EventActions.addToCalendar with the computed trigger time.
        eventActions.addToCalendar(
                e.getSerial(), e.name(), e.formatDefaultRange(), timeToScheduleAlarm);
    }

    /**
     * Gets pid.
     *
     * @return The pid.
     */
    private static String getPid() {
        final String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Sync's the favorite.
     *
     * @param serialId        The id to sync
     * @param queuingExternal If we're queuing an external job.
     */
    public static void syncFavorite(long serialId, boolean queuingExternal) {

        // Syncs only when the setting is on and the event has a feedback field.
        if (SettingsKt.isFavoriteAddedToFeedback()) {
            String eventId = Long.toString(serialId);
            boolean shouldSync = EventFavorites.hasFeedback(serialId);

            if (shouldSync) {
                // check to see if it's already added by the feedback field.
                String value = DataExtensions.getValue(eventId, "e");

                // A stored value of exactly ["1"] under "e" means the favorite is already recorded
                // as feedback.
                if (value != null && value.equals("[\"1\"]")) {
                    // It's already added as a feedback. No action to take.
                } else {
                    final FavoriteSync sync = new FavoriteSync(eventId, "e", -1, -1);

                    // The external queue and the normal queue are mutually exclusive; either way
                    // the sync runs immediately afterwards.
                    if (queuingExternal) {
                        sync.queueExternal();
                    } else {
                        sync.queue(null);
                    }

                    sync.execute();

                    // Notify the change and refresh listeners.
                    MainThreadBus.post(new DataExtensions.ChangeListener());
                    // Both the change and the refresh events are posted so listeners see the new
                    // value.
                    MainThreadBus.post(new DataExtensions.RefreshListener());
                }
            }
        }
    }

}
