package com.selbero.azimov.model.userdata;

import android.content.Context;

import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

/**
 * Loaders of the typed favourite lists (TypedListFragment): the user's favourite venues, narrowed
 * to the details display types of a tab.
 */
public final class TypeLoaders {

    private TypeLoaders() {
    }

    /**
     * The item type of the typed lists: venues, whose rows they show.
     */
    public static String getCurrentType() {
        return "venue";
    }

    /**
     * The favourites of the type's table (rows: _id) whose details_display_type is one of types; all
     * of them when types is null or empty.
     */
    public static SqlCursorLoader buildTypedLoader(Context context, String type, String[] types) {
        QueryBuilder query = new QueryBuilder("SELECT serial AS _id FROM " + type
                + " WHERE serial IN (" + VenueFavorites.getVenueSerials() + ")");
        if (types != null && types.length > 0) {
            StringBuilder marks = new StringBuilder();
            for (String t : types) {
                marks.append(marks.length() == 0 ? "?" : ",?");
                query.addArg(t);
            }
            query.append("AND details_display_type IN (" + marks + ")");
        }
        query.append("ORDER BY name");
        return new SqlCursorLoader(context, query);
    }
}
