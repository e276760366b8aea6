package com.selbero.azimov.model.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.events.FavoriteRowAction;
import com.selbero.azimov.model.Venue;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.util.Collection;
import java.util.Date;

/**
 * Favorites for venues. The static helpers serve every favourite table of the same shape
 * (EventTypeFavorites too).
 */
public class VenueFavorites extends DatabaseHelper {

    private static final String TABLE = "VenueFavorites";

    public static void saveFavorite(Venue venue, int provider, Context context, int active, String timestamp) {
        save(TABLE, venue.getSerial(), provider, active, timestamp);
    }

    public static void enqueueFavorite(Venue venue, int provider, Context context, int active, String timestamp) {
        saveFavorite(venue, provider, context, active, timestamp);
    }

    public static void markSynced(Collection<Integer> ids) {
        markSynced(TABLE, ids);
    }

    public static void markSynchronised(Collection<Integer> ids) {
        markSynced(TABLE, ids);
    }

    public static Cursor queryFavorites() {
        return query(TABLE, "synchronised");
    }

    public static Cursor getUnsynchronised() {
        return query(TABLE, "synchronised");
    }

    public static Cursor getUnsynchronisedExt() {
        return query(TABLE, "synchronised_ext");
    }

    /** Serials of the favourite venues, comma separated. */
    public static String getVenueSerials() {
        return CountQuery.qualifiedColumns(TABLE, "serial", "pid", "active");
    }

    public static boolean isSelectable(Context context, long serial) {
        return CountQuery.getFavoriteCode(context, "venue", serial) > 0;
    }

    /** Moves the venue to the next favourite degree and returns it. */
    public static int getSpanCount(Context context, Venue venue, int current) {
        return cycle(TABLE, venue.getSerial(), current);
    }

    /** Unfavourites the venue. */
    public static void onShow(long serial) {
        save(TABLE, serial, 0, 0, null);
    }

    /** Favourites the venue. */
    public static void onHide(Venue venue) {
        saveFavorite(venue, 0, null, 1, null);
    }

    /** Next favourite degree after current (wrapping to 0), saved locally. */
    static int cycle(String table, long serial, int current) {
        final int next = (current + 1) % (FavoriteRowAction.maxFavoriteDegree() + 1);
        save(table, serial, 0, next, null);
        return next;
    }

    /**
     * Provider 0 clears both sync flags, 1 marks the row synchronised (it came from the sync),
     * 2 marks it synchronised externally. Updates the row of the serial, or inserts one.
     */
    static void save(String table, long serial, int provider, int active, String timestamp) {
        final ContentValues values = new ContentValues();
        values.put("synchronised", provider == 1 ? 1 : 0);
        if (provider != 1) {
            values.put("synchronised_ext", provider == 2 ? 1 : 0);
        }
        values.put("active", active);
        values.put("timestamp", timestamp == null ? DateUtil.formatUtcDateTime(new Date()) : timestamp);
        final String pid = getPid();
        if (getDatabase().update(table, values, "serial = ? AND pid = ?", new String[]{Long.toString(serial), pid}) == 0) {
            values.put("serial", serial);
            values.put("pid", pid);
            getDatabase().insert(table, null, values);
        }
    }

    static void markSynced(String table, Collection<Integer> ids) {
        final ContentValues update = new ContentValues();
        update.put("synchronised", 1);
        getDatabase().update(table, update, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getPid()});
    }

    /** Rows (_id, serial, timestamp, active) of the current profile whose flag is still 0. */
    static Cursor query(String table, String flag) {
        return getDatabase().query(table, new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND " + flag + "=0", new String[]{getPid()}, null, null, null);
    }

    static String getPid() {
        final String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }
}
