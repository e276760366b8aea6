package com.selbero.azimov.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

/**
 * Loaders of the search screen's sections. A result matches when its name contains the query; a
 * category keeps the rows of that group name; a scope other than -1 keeps the rows linked (through
 * event_event_type_links) to that index entry (events) or that event (index entries).
 */
public final class SearchLoaders {

    private SearchLoaders() {
    }

    private static String contains(String query) {
        return DatabaseUtils.sqlEscapeString("%" + query + "%");
    }

    public static SqlCursorLoader searchEvents(Context context, String query, Long scope, String category) {
        String where = " AND event.name LIKE " + contains(query);
        if (category != null) {
            where += " AND event.serial IN (SELECT event FROM event_event_category_links WHERE group_name = "
                    + DatabaseUtils.sqlEscapeString(category) + ")";
        }
        if (scope != null && scope != -1) {
            where += " AND event.serial IN (SELECT event FROM event_event_type_links WHERE event_type = " + scope + ")";
        }
        return Event.loadEvents(context, where);
    }

    /**
     * Venues whose name contains the query, optionally of a venue category and under a parent venue
     * (empty values are ignored); column 0 is the venue serial.
     */
    public static SqlCursorLoader searchVenues(Context context, String category, String parent, String query) {
        QueryBuilder sb = new QueryBuilder();
        sb.append("SELECT serial as _id FROM venue WHERE name LIKE ?");
        sb.addArg("%" + query + "%");
        if (!TextUtils.isEmpty(category)) {
            sb.append(" AND venue_category_ref = ?");
            sb.addArg(category);
        }
        if (!TextUtils.isEmpty(parent)) {
            sb.append(" AND parent_ref = ?");
            sb.addArg(parent);
        }
        sb.append(" ORDER BY name");
        return new SqlCursorLoader(context, sb);
    }

    /**
     * Index entries whose name contains the query; extraWhere holds SQL conditions (from the
     * configuration or the index code) that every row must meet.
     */
    public static SqlCursorLoader searchIndex(Context context, String query, Long scope, String category, String[] extraWhere) {
        QueryBuilder sb = new QueryBuilder();
        sb.append("SELECT DISTINCT " + EventType.getProjection().toCsv() + " FROM event_type");
        sb.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial = event_type_event_type_category_links.event_type");
        sb.append(" WHERE event_type.name LIKE ?");
        sb.addArg("%" + query + "%");
        if (category != null) {
            sb.append(" AND event_type_event_type_category_links.group_name = ?");
            sb.addArg(category);
        }
        if (scope != null && scope != -1) {
            sb.append(" AND event_type.serial IN (SELECT event_type FROM event_event_type_links WHERE event = " + scope + ")");
        }
        if (extraWhere != null) {
            for (String condition : extraWhere) {
                if (!TextUtils.isEmpty(condition)) sb.append(" AND (" + condition + ")");
            }
        }
        sb.append(" GROUP BY event_type.serial ORDER BY event_type.name");
        return new SqlCursorLoader(context, sb);
    }
}
