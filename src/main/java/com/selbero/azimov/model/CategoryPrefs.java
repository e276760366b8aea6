package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.services.SyncPrefs;

import app.config.SemanticStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * The top filters (table top_filter) that narrow category lists to one of them. With includeAll,
 * the "all" entry (serial -1) comes first.
 */
public final class CategoryPrefs {

    private CategoryPrefs() {
    }

    /**
     * The login pins the user to one top filter, so the filter tabs stay hidden.
     */
    public static boolean isFilterHidden() {
        return SyncPrefs.getTopFilter() != -1;
    }

    /** The top filter the schedule filter keeps (ScheduleFilter.startTime; -1 = all). */
    public static long getStartTime(Context context) {
        return context.getSharedPreferences("schedule_filter", Context.MODE_PRIVATE).getLong("top_filter", -1);
    }

    public static void setStartTime(Context context, long serial) {
        context.getSharedPreferences("schedule_filter", Context.MODE_PRIVATE).edit().putLong("top_filter", serial).apply();
    }

    /** The top filters as selectable rows (_id, name, background colour, picture url); "all" (-1) first with includeAll. */
    public static SqlCursorLoader createLoader(Context context, boolean includeAll) {
        QueryBuilder query = new QueryBuilder();
        if (includeAll) {
            query.append("SELECT -1 AS _id, ? AS name, '' AS background_color, '' AS picture_url UNION ALL ")
                    .addArg(SemanticStrings.categoryAllCellText());
        }
        query.append("SELECT * FROM (SELECT serial AS _id, name, "
                + Database.columnOrDefault("top_filter", "background_color", "''", "background_color") + ", "
                + Database.columnOrDefault("top_filter", "picture_url", "''", "picture_url") + " FROM top_filter ORDER BY "
                + (Database.hasColumn("top_filter", "sort_order") ? "sort_order, name" : "name") + ")");
        return new SqlCursorLoader(context, query);
    }

    public static long[] getFilterIds(boolean includeAll) {
        List<String[]> rows = readFilters();
        long[] ids = new long[rows.size() + (includeAll ? 1 : 0)];
        int i = 0;
        if (includeAll) {
            ids[i++] = -1;
        }
        for (String[] row : rows) {
            ids[i++] = Long.parseLong(row[0]);
        }
        return ids;
    }

    public static String[] getNames(boolean includeAll) {
        List<String> names = new ArrayList<>();
        if (includeAll) {
            names.add(SemanticStrings.categoryAllCellText());
        }
        for (String[] row : readFilters()) {
            names.add(row[1]);
        }
        return names.toArray(new String[0]);
    }

    /** serial and name of each top filter, in sort order */
    private static List<String[]> readFilters() {
        List<String[]> rows = new ArrayList<>();
        Database db = DatabaseProvider.getDatabase();
        if (db == null || !Database.hasTable(db, "top_filter")) {
            return rows;
        }
        String order = Database.hasColumn(db, "top_filter", "sort_order") ? "sort_order, name" : "name";
        try (Cursor c = db.rawQuery("SELECT serial, name FROM top_filter ORDER BY " + order, null)) {
            while (c != null && c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }
}
