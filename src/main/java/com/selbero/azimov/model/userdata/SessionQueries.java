/*
 * Builds the cursor loader for the favourite event types shown by tier. It first reads the current
 * profile's favourite rows and their degrees from EventTypeFavorites. It then turns them into an
 * inline VALUES table and joins that to event_type, so the degree can drive the ordering. When no
 * favourites qualify, it returns an empty loader and runs no second query.
 */
package com.selbero.azimov.model.userdata;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.EventType;

import java.util.Collections;

/**
 * Favourite event types by tier (SessionListFragment).
 */
public final class SessionQueries {

    private SessionQueries() {
    }

    /**
     * The favourite event types of a favourite degree of at least minDegree (1 when lower) whose
     * details_display_type is one of types (all when none), highest degree first, then by sort order
     * and name.
     */
    public static SqlCursorLoader createSessionTypeLoader(Context context, String[] types, int minDegree) {
        StringBuilder values = new StringBuilder();
        QueryBuilder query = new QueryBuilder();
        // The threshold is raised to at least 1, so unfavourited degree-0 rows never qualify; a
        // minDegree of 0 or -2 both query active >= 1.
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT serial, active FROM EventTypeFavorites"
                + " WHERE pid = ? AND active >= ?", new String[]{VenueFavorites.getPid(), String.valueOf(Math.max(minDegree, 1))})) {
            while (c.moveToNext()) {
                // Each favourite becomes one (?,?) pair, and its serial and degree are bound in
                // that same order, so the arguments line up with the placeholders; three
                // favourites give (?,?),(?,?),(?,?).
                values.append(values.length() == 0 ? "(?,?)" : ",(?,?)");
                query.addArg(c.getString(0)).addArg(c.getString(1));
            }
        }
        // An empty VALUES list would be invalid SQL, so no qualifying favourites means an empty
        // loader.
        if (values.length() == 0) {
            return SqlCursorLoader.createEmpty(context);
        }
        query.append("WITH fav(serial, degree) AS (VALUES " + values + ") SELECT DISTINCT "
                + EventType.getProjection().toCsv() + " FROM event_type JOIN fav ON fav.serial = event_type.serial"
                + " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type"
                + " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        if (types != null && types.length > 0) {
            // The type arguments are added after the favourite pairs, which matches where their
            // placeholders appear later in the statement.
            query.append("WHERE event_type.details_display_type IN (" + TextUtils.join(",", Collections.nCopies(types.length, "?")) + ")");
            for (String t : types) {
                query.addArg(t);
            }
        }
        // The degrees were bound as strings, so the cast makes them sort as numbers rather than as
        // text. GROUP BY keeps one row per event type despite the category joins, which can repeat
        // an event type once per linked category.
        query.append("GROUP BY event_type.serial ORDER BY CAST(fav.degree AS INTEGER) DESC, event_type.sort_order, event_type.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }
}
