package com.selbero.azimov.model.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.events.FavoriteRowAction;
import com.selbero.azimov.model.Attendee;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.payload.store.FavoriteStore;

import java.util.Collection;
import java.util.Date;

/**
 * Favorites for attendees.
 */
public class AttendeeFavorites extends DatabaseHelper {
    
    
    
    /**
     * Gets the active state.
     * @param context The context.
     * @param serial The serial.
     * @return The state.
     */
    public static int getActive(Context context, long serial) {
        // If several rows match, the last one read wins; -1 means no row, or no cursor was
        // returned.
        Cursor cursor = getDatabase().query(
        "AttendeeFavorites",
        new String[]{"active"},
        "serial = ? AND pid = ?",
        new String[]{Long.toString(serial), getPid()},
        null,
        null,
        null);
        
        int active = -1;
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                active = cursor.getInt(0);
            }
            
            cursor.close();
        }
        
        
        return active;
    }


    /**
     * Queues the attendee as a favorite.
     * @param attendee The attendee.
     */
    public static void scheduleReminder(Attendee attendee) {
        // Queues rather than writes, so the row is created or updated by whatever processes the
        // favorite store.
        enqueueReminder(attendee.getSerial(), 0, 1, null, 1);
    }

    /**
     * Reset the favourite state for an attendee.
     * @param serial The serial.
     */
    public static void resetFavorite(long serial) {
        // Clearing both sync flags makes the row show up again in getUnsynchronised and
        // getUnsynchronisedExternal. This updates an existing row only and never inserts one.
        final ContentValues values = new ContentValues();
        values.put("synchronised", 0);
        values.put("synchronised_ext", 0);
        values.put("active", 0);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

        // Only rows for the current profile id are touched.
        getDatabase().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(serial), getPid()});
    }

    /**
     * Removes the favourite for an attendee.
     * @param attendee The attendee.
     */
    public static void removeFavorite(Attendee attendee) {
        resetFavorite(attendee.getSerial());
    }

    /**
     * Marks the given values as synced.
     *
     * @param values The value.
     */
    public static void markSynchronised(Collection<Integer> values) {
        // Sets only the internal flag; synchronised_ext is left as it is, so the external sync
        // still sees these rows.
        final ContentValues update = new ContentValues();
        update.put("synchronised", 1);

        // The ids are joined into the SQL text rather than bound. Integers only ever add digits
        // and a minus sign.
        getDatabase().update(
                "AttendeeFavorites",
                update,
                "_id IN (" + TextUtils.join(",", values) + ") AND pid = ?",
                new String[]{getPid()});
    }

    /**
     * Sets the active state.
     * @param attendee The attendee.
     * @param state The state.
     */
    public static void setActive(Attendee attendee, int state) {
        // Same sync-flag reset as resetFavorite, so a state change is resent by both syncs.
        final ContentValues values = new ContentValues();
        values.put("synchronised", 0);
        values.put("synchronised_ext", 0);
        values.put("active", state);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        
        getDatabase().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(attendee.getSerial()), getPid()});
    }

    /**
     * Gets the columns for the attendee favorite.
     * @return The columns.
     */
    public static String getColumns() {
        return CountQuery.qualifiedColumns("AttendeeFavorites", "serial", "pid", "active");
    }

    /**
     * Saves an attendee favorite record in the favorite store.
     * @param object The attendee serial.
     * @param delay The delay.
     * @param action The action.
     * @param recordId The record id.
     * @param dbId The db id.
     */
    public static void enqueueReminder(long object, int delay, int action, final String recordId, int dbId) {
        final FavoriteStore store = new FavoriteStore();
        store.saveAttendeeFavorite(object, delay, action, recordId, dbId);
    }

    /**
     * Gets the active state for the attendee serial.
     * @param serial The serial.
     * @return The state.
     */
    public static int getActiveState(long serial) {
        try(Cursor cursor = getDatabase().query(
                "AttendeeFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(serial), getPid()},
                null,
                null,
                null)) {

            // Defaults to 0 when no row with a non-zero state exists. try-with-resources closes
            // the cursor on every path.
            int state = 0;

            if (cursor.moveToFirst()) {
                state = cursor.getInt(0);
            }

            return state;
        }
    }
    
    /**
     * Cycles the attendee favorite state.
     * @param context The context.
     * @param attendee The attendee.
     * @param current The current state.
     * @return The new state.
     */
    public static int cycleReminderState(Context context, Attendee attendee, int current) {
        // Advance to the next favorite state
        final int next = (current + 1) % (FavoriteRowAction.maxFavoriteDegree() + 1);
        
        // State 1 is not written here: it goes through the favorite store queue (delay 0, action
        // 1, dbId 1). State 0 clears the row, and any other state updates it directly.
        if (next == 1) {
            scheduleReminder(attendee);
        } else if (next == 0) {
            removeFavorite(attendee);
        } else {
            setActive(attendee, next);
        }
        
        return next;
    }

    /**
     * Gets a cursor for the unsynchronised data.
     * @return The data.
     */
    public static Cursor getUnsynchronised() {
        return getDatabase().query(
        "AttendeeFavorites",
        new String[]{"_id", "serial", "timestamp", "active"},
        "pid = ? AND synchronised=0",
        new String[]{getPid()}, null,
        null, null);
    }

    /**
     * Gets a cursor for the data that has not been synchronised externally.
     * @return The data.
     */
    public static Cursor getUnsynchronisedExternal() {
        return getDatabase().query(
        "AttendeeFavorites",
        new String[]{"_id", "serial", "timestamp", "active"},
        "pid = ? AND synchronised_ext=0",
        new String[]{getPid()}, null,
        null, null);
    }
    
    /**
     * Determine if an attendee is a favorite
     * @param context The context
     * @param serial The attendee serial to check
     * @return True if the attendee is a favorite
     */
    public static boolean isFavorite(Context context, long serial) {
        Cursor cursor = getDatabase().query(
        "AttendeeFavorites",
        new String[]{"serial"},
        "serial = ? AND pid = ? AND active >= 1",
        new String[]{Long.toString(serial), getPid()},
        null,
        null,
        null);

        // Only active >= 1 counts here; getActiveState also reports negative values as set.
        boolean isFavorite = cursor.moveToFirst();
        cursor.close();
        return isFavorite;
    }
    
    
    /**
     * Gets pid.
     * @return The pid.
     */
    private static String getPid() {
        final String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        // A missing profile id is matched as the empty string and never bound as null.
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Gets the columns in the database.
     * @return The column.
     */
    public int countColumns() {
        String[] split = AttendeeFavorites.getColumns().split(",");

        // "".split(",") yields one empty element, so an empty column list counts as 0, not 1.
        if (TextUtils.isEmpty(split[0])) {
            return 0;
        }

        return split.length;
    }

}
