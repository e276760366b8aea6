package com.selbero.azimov.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.format.DateUtils;
import android.widget.ImageButton;

import app.config.InfoConfig;
import app.config.SettingsKt;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.userdata.DatabaseHelper;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.services.AppExecutors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is a wrapper around calendar functionality to make it simpler to
 * add Agenda obj to system calendar as well as simple alarm functionality.
 */
public class AgendaUtil {

    /**
     * Called on the UI thread once addAgendaItemsToCalendar has walked the whole list, even if
     * some inserts returned no row.
     */
    public interface CalendarSyncCallback {
        void onSynced();
    }

    /**
     * Called on the UI thread only when every item in the list was deleted from the provider. A
     * partial delete never calls it.
     */
    public interface DeleteCallback {
        void onDeleted();
    }

    /**
     * Called on the UI thread after the progress dialog is dismissed and every reminder has been
     * applied.
     */
    public interface ReminderCallback {
        void onRemindersSet();
    }

    /**
     * Open calendar event for viewing
     *
     * @param context     the context
     * @param eventId     the event id
     * @param start       the start time
     * @param end the end time
     */
    public static void openCalendarEvent(Context context, long eventId, Date start, Date end) {
        // The event id is appended to the events content URI, so the viewer opens that one row.
        Uri uri = ContentUris.withAppendedId(getEventsUri(), eventId);

        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(uri);

        // start must be non-null. Without an end the view spans one hour, e.g. a start of 10:00
        // gives an end of 11:00.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        } else {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start.getTime() + DateUtils.HOUR_IN_MILLIS);
        }

        context.startActivity(intent);
    }

    /**
     * Open an agenda event in the calendar
     *
     * @param context the context
     * @param item    the item
     */
    public static void openAgendaItemInCalendar(Context context, ItemDetails item) {

        // The getDuration() value is passed as the calendar event id, getDate() as the start and
        // getUpdatedDate() as the end. The delete and insert paths below use the same mapping.
        openCalendarEvent(context, item.getDuration(), item.getDate(), item.getUpdatedDate());

    }

    /**
     * Advance the progress dialog by one step on the UI thread.
     *
     * @param progressDialog the progress dialog, may be <code>null</code>
     */
    private static void advanceProgress(final ProgressDialog progressDialog) {
        // Callers run on the disk executor, but a ProgressDialog may only be touched on the UI
        // thread. A null dialog is tolerated because dialogs are only created above the progress
        // threshold.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // advance the progress dialog
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }
        });
    }

    /**
     * Update calendar event items from Eventbase
     *
     * @param context the context
     */
    public static void refreshRemindersAndCalendarItems(Context context) {
        // Rewrites start and end of linked calendar events that drifted from the event data, and
        // re-arms reminders for active favorites of the current pid. Errors are logged, never
        // thrown. A failure on one calendar row is caught per row, but a failure in the reminder
        // step ends the whole loop.
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = AgendaUtil.getEventsUri();

            // get all favorite modules
            cursor =
                    DatabaseHelper.getDatabase().query("EventFavorites", new String[]{
                                    "serial",
                                    "calendar_event_id",
                                    "reminder"
                            }, "pid = ? AND active = 1 AND (calendar_event_id != 0 OR reminder != 0 )",
                            new String[]{
                                    ModelCache.getCurrentPid()
                            }, null, null,
                            null);

            // get the calendar event id
            while (cursor.moveToNext()) {
                // Column order follows the projection: serial, calendar_event_id, reminder. The
                // query only returns rows where at least one of the last two is non-zero.
                int serial = cursor.getInt(0);
                long calendarEventId = cursor.getLong(1);
                int reminder = cursor.getInt(2);
                com.selbero.azimov.model.Event obj = new com.selbero.azimov.model.Event(serial);

                if (calendarEventId != 0) {
                    Cursor agendaCursor = null;
                    try {

                        // query for the calendar event id
                        agendaCursor = cr.query(uri,
                                new String[]{
                                        "dtstart",
                                        "dtend"
                                }, "_id = ?", new String[]{
                                        Long.toString(calendarEventId)
                                }, null);
                        // If the calendar row no longer exists, nothing is written and the stored
                        // id is left as it is.
                        if ((agendaCursor != null) && agendaCursor.moveToNext()) {

                            // get exist calendar values so we can do check for update
                            long exStart = agendaCursor.getLong(0);
                            long exStop = agendaCursor.getLong(1);

                            // get actual calendar values
                            Date obStart = obj.getStartTime();
                            Date obStop = obj.getStopTime();
                            // Missing times become 0. With no stop time the end is start plus one
                            // hour, the same default as addAgendaItemsToCalendar. With neither
                            // time the end is written as 3,600,000 ms.
                            long start = 0;
                            long stop = 0;

                            if (obStart != null) {
                                start = obStart.getTime();
                            }
                            if (obStop != null) {
                                stop = obStop.getTime();
                            }

                            if (obStop == null) {
                                stop = start + DateUtils.HOUR_IN_MILLIS;
                            }

                            // do check for update
                            if ((start != exStart) || (stop != exStop)) {
                                ContentValues cv = new ContentValues();
                                cv.put("dtstart", start);
                                cv.put("dtend", stop);

                                // update calendar event
                                cr.update(uri, cv, "_id = ?", new String[]{
                                        Long.toString(calendarEventId)
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logDebugWithError("AgendaUtil", "refreshRemindersAndCalendarItems: update " + calendarEventId, e);
                    } finally {
                        if (agendaCursor != null) {
                            try {
                                agendaCursor.close();
                            } catch (Exception ex) {
                                LogUtil.logDebugWithError("AgendaUtil", "refreshRemindersAndCalendarItems: close calendar cursor", ex);
                            }
                        }
                    }
                }

                // add the reminder if any
                if (reminder != 0) {
                    // Cancel must come before set; reversed, the cancel would remove the reminder
                    // just set.
                    EventFavorites.cancelReminders(obj, false);
                    EventFavorites.setReminder(obj, reminder);
                }
            }
        } catch (Exception e) {
            LogUtil.logDebugWithError("AgendaUtil", "refreshRemindersAndCalendarItems", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    LogUtil.logDebugWithError("AgendaUtil", "refreshRemindersAndCalendarItems: close cursor", ex);
                }
            }
        }
    }

    /**
     * Delete all calendar sync't items
     *
     * @param context  the context
     * @param callback the callback called when all items deleted
     */
    public static void deleteAllAgendaItems(Context context, DeleteCallback callback) {
        // Covers calendar-linked favorites plus meetings with calendar_event_id > 0.
        AgendaUtil.deleteAgendaItems(context, callback, getFavoriteAndCalendarItems());
    }

    /**
     * Delete agenda items of a given list from the calendar
     *
     * @param context   the context
     * @param callback  the callback called when all items deleted
     * @param agendaObj the agenda items to remove
     */
    public static void deleteAgendaItems(final Context context, final DeleteCallback callback, final List<ItemDetails> agendaObj) {
        // Runs on the UI thread because the dialog is built and shown here; the deletes then move
        // to the disk executor.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int progressCount = SettingsKt.getAddCalendarEventsProgressCount();
                // A dialog is shown only when the list size reaches the configured threshold;
                // below it finalPd stays null and progress is silent. The title comes from the
                // first item, so the dialog branch expects a non-empty list.
                final ProgressDialog finalPd = (agendaObj.size() >= progressCount) ? new NoSearchProgressDialog(context, agendaObj.size()) : null;

                if (finalPd != null) {
                    finalPd.setTitle(agendaObj.get(0).getName());
                    finalPd.setMax(agendaObj.size());
                    finalPd.show();
                }

                AppExecutors.getDisk().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContentResolver cr = context.getContentResolver();
                        Uri uri = AgendaUtil.getEventsUri();
                        boolean deleted = true;

                        int ct = 0;
                        for (ItemDetails item : agendaObj) {
                            // The getDuration() value is the calendar event id. Exactly one
                            // removed row counts as success; 0 means the event was already gone.
                            int row = cr.delete(uri, "_id = ?", new String[]{
                                    Long.toString(item.getDuration())
                            });
                            // Only a successful delete clears the stamp, so an item whose event
                            // was already gone keeps its stamp.
                            if (row == 1) {
                                ++ct;

                                // delete stamp
                                item.setStamp(0, 0);
                            }

                            // advance the progress bar
                            advanceProgress(finalPd);
                        }

                        // All or nothing: 9 of 10 deleted skips the callback, though the dialog is
                        // still dismissed. An empty list gives 0 == 0, so the callback fires.
                        deleted = (ct == agendaObj.size());

                        final boolean finalDeleted = deleted;
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalDeleted) {
                                    if (callback != null) {
                                        callback.onDeleted();
                                    }
                                }

                                if (finalPd != null) {
                                    finalPd.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Set if a monogram is added by default to the device's calendar.
     *
     * @param addCalDefault should a monogram added by default to the calendar
     */
    public static void setDefaultAddToCalendar(final boolean addCalDefault) {
        // Turning the default off also drops the saved calendar id, so getDefaultCalendarId falls
        // back to 0.
        UserPreferences.getDefault().putBoolean("pref_default_add_to_calendar", addCalDefault);
        if (!addCalDefault) {
            UserPreferences.getDefault().remove("pref_default_calendar_id");
        }
    }

    /**
     * Set the default calendar id
     *
     * @param id the default calendar id
     */
    public static void setDefaultCalendarId(final int id) {
        UserPreferences.getDefault().putInt("pref_default_calendar_id", id);
    }

    /**
     * Set default reminder
     *
     * @param reminder the reminder set as default
     */
    private static void setDefaultReminder(final int reminder) {
        UserPreferences.getDefault().putInt("pref_default_reminder", reminder);
    }

    /**
     * This method sets the image resource for the calendar button
     *
     * @param obj      the agenda obj
     * @param calBtn   the calendar icon
     */
    public static void setCalendarButtonIcon(ItemDetails obj, ImageButton calBtn) {

        // isVisible() alone selects the "selected" icon; isEnabled() only chooses between the
        // "added" and "add" icons.
        if (obj.isEnabled()) {

            if (obj.isVisible()) {
                calBtn.setImageDrawable(ThemeUtils.DrawableBuilder.from(ResourceIds.calendarSelectedIcon).build());
            } else {
                calBtn.setImageDrawable(ThemeUtils.DrawableBuilder.from(ResourceIds.calendarAddedIcon).build());
            }

        } else {
            if (obj.isVisible()) {
                calBtn.setImageDrawable(ThemeUtils.DrawableBuilder.from(ResourceIds.calendarSelectedIcon).build());
            } else {
                calBtn.setImageDrawable(ThemeUtils.DrawableBuilder.from(ResourceIds.calendarAddIcon).build());
            }
        }

    }

    /**
     * Apply reminder to all agenda obj with progress dialog
     *
     * @param context  the context
     * @param reminder the reminder flags
     * @param callback the callback called when all reminders are set
     */
    public static void applyReminderToAll(final Context context, final int reminder, final ReminderCallback callback) {

        // get all the agenda items
        final List<ItemDetails> calendarObj = getAllAgendaItems();

        // show a progress dialog while the reminders are applied
        final ProgressDialog pd = new NoSearchProgressDialog(context, calendarObj.size());
        // Unlike the add and delete paths, this dialog is always shown, whatever the list size.
        // Its max is the item count, so each advanceProgress moves it one step.
        pd.setTitle(StringIds2.progressTitle);
        pd.show();

        /* Apply the reminders on a background thread. */
        AppExecutors.getDisk().execute(new Runnable() {
            @Override
            public void run() {

                for (ItemDetails obj : calendarObj) {

                    // A positive reminder is set on each item; zero or a negative value calls
                    // setActive(true) instead. The value is stored as the default either way.
                    if (reminder > 0) {
                        obj.hasFlag(reminder);
                    } else {
                        obj.setActive(true);
                    }

                    // advance the progressbar
                    advanceProgress(pd);
                }

                // set this as default
                setDefaultReminder(reminder);

                // The dialog is dismissed before the callback runs.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();

                        if (callback != null) {
                            callback.onRemindersSet();
                        }
                    }
                });
            }
        });
    }

    /**
     * Let the user choose a system calendar and add the agenda items to it
     *
     * @param context     the context
     * @param callback    the callback to call after sync
     * @param agendaItems the agenda items to add
     */
    public static void chooseCalendarToAddTo(final Context context, final CalendarSyncCallback callback, final List<ItemDetails> agendaItems) {
        // get the system calendars
        Cursor cursor = context.getContentResolver().query(getCalendarsUri(), new String[]{
                getIdColumn(),
                getCalendarDisplayNameColumn()
        }, null, null, null);
        // Rows are copied into parallel arrays so that the chosen index maps to ids[which]. A null
        // or empty cursor shows no dialog, and the callback never runs.
        if ((cursor != null) && cursor.moveToFirst()) {
            String[] calendars = new String[cursor.getCount()];
            final int[] ids = new int[cursor.getCount()];
            for (int i = 0; i < calendars.length; ++i) {
                ids[i] = cursor.getInt(0);
                calendars[i] = cursor.getString(1);
                cursor.moveToNext();
            }

            // build alert dialog of the system calendars
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringIds2.chooseCalendarTitle);
            builder.setSingleChoiceItems(calendars, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int calId = ids[which];
                    // save as default only when more than one item is being added to calendar
                    if (agendaItems.size() > 1) {
                        setDefaultCalendarId(calId);
                    }

                    addAgendaItemsToCalendar(context, calId, callback, agendaItems);

                    // addAgendaItemsToCalendar has already handed the inserts to the disk
                    // executor, so closing the chooser here does not stop them.
                    dialog.cancel();
                }
            });


            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            LogUtil.logDebug("AgendaUtil", "No calendars in system, this should not happen under normal operation, be sure to install Google Play and open your Calendar app");
        }

        // The cursor can be closed while the dialog is open because the listener reads only the
        // copied arrays.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Schedule a alarm with android notification
     *
     * @param requestId the request id
     * @param title     the notification title
     * @param subTitle  the notification subtitle
     * @param timeMS    the time in MS to schedule at
     */
    public static void scheduleAlarm(long requestId, String title, String subTitle, long timeMS) {
        // The request code is the low 32 bits of requestId. An alarm with the same request code
        // and receiver shares one PendingIntent, so scheduling again replaces the earlier alarm.
        // timeMS is wall-clock epoch time, and RTC_WAKEUP wakes the device.
        AlarmManager am = (AlarmManager) Controller.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = NotificationUtil.createAlarmPendingIntent((int) requestId, title, subTitle, AlarmReceiver.class);
        am.set(AlarmManager.RTC_WAKEUP, timeMS, pendingIntent);
    }

    /**
     * Choose the calendar system to add to
     *
     * @param context  the context
     * @param callback the callback to call after sync
     */
    public static void chooseCalendarForAllItems(final Context context, final CalendarSyncCallback callback) {
        AgendaUtil.chooseCalendarToAddTo(context, callback, getAllAgendaItems());
    }

    /**
     * Reads column 0 as a Meeting id and always closes the cursor. A null or empty cursor gives an
     * empty list.
     */
    private static List<ItemDetails> readAgendaItems(Cursor cursor) {
        // get the results
        ArrayList<ItemDetails> agendaItems = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Meeting meeting = new Meeting(cursor.getLong(0));
                    agendaItems.add(new Meeting.MeetingActions(meeting));
                }
            }

            cursor.close();
        }

        return agendaItems;
    }

    /**
     * Add agenda items to the calendar
     *
     * @param context   the context
     * @param calId     the calendar id
     * @param callback  the callback to call when items are added
     * @param agendaObj the agenda items to add
     */
    public static void addAgendaItemsToCalendar(final Context context, final int calId, final CalendarSyncCallback callback, final List<ItemDetails> agendaObj) {

        final ContentResolver cr = Controller.getAppContext().getContentResolver();

        int progressCount = SettingsKt.getAddCalendarEventsProgressCount();
        // A dialog is shown only for an Activity context when the list reaches the threshold.
        // Otherwise the inserts run with no UI.
        final ProgressDialog pd = (agendaObj.size() >= progressCount && context instanceof Activity) ? new NoSearchProgressDialog(context, agendaObj.size()) : null;

        if (pd != null) {
            pd.setTitle(StringIds2.progressTitle);
            pd.setMax(agendaObj.size());
            pd.show();
        }

        AppExecutors.getDisk().execute(new Runnable() {
            @Override
            public void run() {

                for (ItemDetails listItem : agendaObj) {
                    // Items whose isRead() is false are skipped but still advance progress. Items
                    // whose isEnabled() is true are left untouched and do not move the bar.
                    if (!listItem.isRead()) {
                        // advance the progressbar
                        advanceProgress(pd);

                        continue;
                    }
                    if (!listItem.isEnabled()) {
                        ContentValues cv = new ContentValues();
                        cv.put(CalendarContract.Events.CALENDAR_ID, calId);
                        // Field mapping: getSubtitle() gives the title, getImageUrl() the
                        // description, getUrl() the location, getDate() the start and
                        // getUpdatedDate() the end.
                        String title = listItem.getSubtitle();
                        cv.put(CalendarContract.Events.TITLE, title);

                        String description = listItem.getImageUrl();
                        if (android.text.TextUtils.isEmpty(description)) {
                            description = "";
                        }

                        // The description is the configured event name followed by the item text,
                        // converted from HTML to plain text. Empty item text leaves only the name.
                        cv.put(CalendarContract.Events.DESCRIPTION, Html.fromHtml(InfoConfig.getEventName() + "\n\n" + description, Html.FROM_HTML_MODE_LEGACY).toString());
                        Date startDate = listItem.getDate();
                        if (startDate != null) {
                            cv.put(CalendarContract.Events.DTSTART, startDate.getTime());
                            // The time zone is put only together with a start time.
                            cv.put(CalendarContract.Events.EVENT_TIMEZONE, DateUtil.getAppTimeZone().getID());
                        }
                        Date endDate = listItem.getUpdatedDate();
                        if (endDate != null) {
                            cv.put(CalendarContract.Events.DTEND, endDate.getTime());
                        } else {
                            if (startDate != null) {
                                cv.put(CalendarContract.Events.DTEND, startDate.getTime() + DateUtils.HOUR_IN_MILLIS);
                            } else {
                                // In this case the row is inserted with no times; a null result
                                // URI is tolerated below.
                                LogUtil.logDebug("AgendaUtil", "The agendaObj " + title + " has no time start nor time stop");
                            }
                        }
                        String location = listItem.getUrl();
                        if (!android.text.TextUtils.isEmpty(location)) {
                            cv.put(CalendarContract.Events.EVENT_LOCATION, location);
                        }

                        // insert the calendar obj
                        Uri uri = cr.insert(AgendaUtil.getEventsUri(), cv);

                        // get event stamp
                        if (uri != null) {
                            // The last path segment of the returned row URI is the new event id. A
                            // non-numeric segment would throw here uncaught. Only a positive id is
                            // stamped.
                            long eventId = Long.parseLong(uri.getLastPathSegment());

                            if (eventId > 0) {
                                listItem.setStamp(calId, eventId);
                            }

                        }

                        // advance the progressbar
                        advanceProgress(pd);
                    }

                }

                // notify the callback and dismiss the dialog
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs whether or not each insert produced a row.
                        if (callback != null) {
                            callback.onSynced();
                        }

                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Get all agenda items
     *
     * @return the agenda items
     */
    public static List<ItemDetails> getAllAgendaItems() {
        // Favorites come first, then all stored meetings; nothing is deduplicated.
        ArrayList<ItemDetails> calendarObj = new ArrayList<>();

        // get favorite modules
        Event[] modules = EventFavorites.getFavoriteEvents();
        for (Event mod : modules) {
            calendarObj.add(new Event.EventActions(mod));
        }

        // add calendar obj
        calendarObj.addAll(getStoredCalendarItems());

        return calendarObj;
    }

    private static List<ItemDetails> getFavoriteAndCalendarItems() {
        ArrayList<ItemDetails> calendarObj = new ArrayList<>();

        // get favorite modules
        List<? extends ItemDetails> modules = EventFavorites.getCalendarEvents();
        calendarObj.addAll(modules);

        // add calendar obj
        calendarObj.addAll(getCalendarEventItems());

        return calendarObj;
    }

    /**
     * Get calendar event to agenda items
     *
     * @return the calendar agenda items with a calendar event id
     */
    public static List<ItemDetails> getCalendarEventItems() {

        // get the agenda items that have a calendar event id
        Cursor cursor = Meeting.userDatabase().query(Meeting.TABLE_NAME, new String[]{
                Meeting.Column._id.name()
        }, Meeting.Column.calendar_event_id +
                " > 0", null, null, null, null);


        // Only meetings linked to a calendar event (calendar_event_id > 0).
        return readAgendaItems(cursor);
    }

    /**
     * Get stored calendar item in local db
     *
     * @return all stored agenda items
     */
    public static List<ItemDetails> getStoredCalendarItems() {

        // get all agenda items
        Cursor cursor = Meeting.userDatabase().query(Meeting.TABLE_NAME, new String[]{
                Meeting.Column._id.name()
        }, null, null, null, null, null);

        // All stored meetings, linked or not.
        return readAgendaItems(cursor);
    }

    /**
     * Get the calendar URI
     *
     * @return the calendar URI
     */
    public static Uri getCalendarsUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    /**
     * Get the events URI
     *
     * @return the events URI
     */
    @SuppressLint("NewApi")
    public static Uri getEventsUri() {
        return CalendarContract.Events.CONTENT_URI;
    }


    /**
     * Get calendar name
     *
     * @param context   the context
     * @param stampItem the calendar data item with a stamp
     *
     * @return the calendar name
     */
    public static String getCalendarName(Context context, ItemDetails stampItem) {

        // The getCount() value is used as the calendar id.
        return AgendaUtil.getCalendarNameById(context, stampItem.getCount());
    }

    /**
     * Get the calendar name by id
     *
     * @param context the context
     * @param id      the calendar id
     *
     * @return the calendar name
     */
    public static String getCalendarNameById(Context context, int id) {

        String name = null;

        // query the calendar provider with a calendar id
        try (Cursor cursor = context.getContentResolver().query(AgendaUtil.getCalendarsUri(), new String[]{
                AgendaUtil.getCalendarDisplayNameColumn()
        }, AgendaUtil.getIdColumn() + " = ?", new String[]{
                Integer.toString(id)
        }, null)) {
            // Returns null when no calendar has this id.
            if ((cursor != null) && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }

        return name;
    }

    public static boolean isAddToCalendarByDefault() {
        return UserPreferences.getDefault().getBoolean("pref_default_add_to_calendar", false);
    }

    public static int getDefaultCalendarId() {
        return UserPreferences.getDefault().getInt("pref_default_calendar_id", 0);
    }

    /**
     * Get the default set reminder
     *
     * @return the reminder
     */
    public static int getDefaultReminder() {
        // Returns -1 when no reminder was ever stored.
        return UserPreferences.getDefault().getInt("pref_default_reminder", -1);
    }

    /**
     * Check if calendar id exists
     *
     * @param id the id
     *
     * @return true if the calendar id exists
     */
    public static boolean eventExists(long id) {

        // validate that the calendar event still exists
        boolean eventExists = false;
        ContentResolver cr = Controller.getAppContext().getContentResolver();
        Uri uri = AgendaUtil.getEventsUri();
        String sel = "_id = ?";
        String[] selArgs = new String[]{
                Long.toString(id)
        };

        try (Cursor cursor = cr.query(uri, new String[]{
                "_id"
        }, sel, selArgs, null)) {
            if (cursor != null) {
                // true only when the provider returns a row; a null cursor counts as not existing.
                eventExists = cursor.moveToFirst();
            }
        }

        return eventExists;
    }

    /**
     * Get the calendar display name column
     *
     * @return the column name
     */
    public static String getCalendarDisplayNameColumn() {
        // Same string as CalendarContract.Calendars.CALENDAR_DISPLAY_NAME.
        return "calendar_displayName";
    }

    /**
     * Get the column id
     *
     * @return the column id name
     */
    public static String getIdColumn() {

        // Same string as BaseColumns._ID.
        return "_id";
    }

    /**
     * Horizontal progress dialog that cannot be cancelled and ignores search requests.
     */
    private static class NoSearchProgressDialog extends ProgressDialog {
        public NoSearchProgressDialog(Context context, int progress) {
            super(context);

            // Not cancelable, so the user cannot close it while the background loop is still
            // posting increments.
            setCancelable(false);
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setMax(progress);
        }

        /**
         * Returning false keeps a search request from opening search over the running dialog.
         */
        @Override
        public boolean onSearchRequested() {
            // cancel searches
            return false;
        }
    }
}
