package com.selbero.azimov.events;

import android.database.Cursor;
import android.net.Uri;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.DatabaseProvider;

import app.config.SettingsKt;
import app.component.shortcut.DebugSettings;
import app.component.shortcut.ScreenItem;
import app.component.shortcut.ScreenSemantics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads screens into an internal cache
 */
public class ScreenCache {

    /**
     * Column order is fixed because readScreen reads by index 0 to 4, so tabs must stay last.
     */
    private static final String[] BASE_COLUMNS = new String[]{
            "path",
            "title",
            "unique_params",
            "uri_params"
    };

    private static final String[] COLUMNS_WITH_TABS = new String[]{"path", "title", "unique_params", "uri_params", "tabs"};

    /**
     * the singleton instance
     */
    private static ScreenCache instance;

    /**
     * Map all screens by URI
     */
    private final HashMap<String, ScreenSemantics> screensByUri;

    /**
     * The set of all known keys
     */
    private final Set<String> knownKeys;
    /**
     * Map all queries by path
     */
    private final HashMap<String, List<ScreenItem>> queriesByPath;
    /**
     * True if loaded
     */
    private boolean loaded = false;

    /**
     * Hidden constructor
     */
    private ScreenCache() {

        this.screensByUri = new HashMap<String, ScreenSemantics>();
        this.queriesByPath = new HashMap<String, List<ScreenItem>>();
        this.knownKeys = new HashSet<String>();

        // A null whitelist leaves knownKeys empty.
        final String[] keys = SettingsKt.getWhiteListUrlParams();
        int index = 0;
        while (keys != null && index < keys.length) {
            knownKeys.add(keys[index]);
            index++;
        }
    }

    /**
     * Reset the singleton instance
     */
    public static void reset() {
        ScreenCache.instance = null;
    }

    /**
     * Get the title
     *
     * @param uri the uri
     * @return the title
     */
    private String getTitleForUri(final Uri uri) {
        final ScreenSemantics semantics = getScreenForUri(uri);
        return semantics == null ? null : semantics.getTitle();
    }

    /**
     * Find a screen in the queries
     *
     * @param uri the uri
     * @return the requested screen
     */
    private ScreenSemantics findScreenInQueries(final NavigationRequest uri) {

        // Once anything is in memory, lookups use it alone. This includes rows left by a loadAll
        // that failed partway. A path missing from memory then returns null without trying the
        // database.
        if (loaded || !queriesByPath.isEmpty()) {

            final String path = uri.getPath();

            // Matches are copied under the lock so that ranking runs outside it.
            final List<ScreenItem> copy = new LinkedList<ScreenItem>();

            // Copy the items
            synchronized (queriesByPath) {
                final List<ScreenItem> matches = queriesByPath.get(path);
                if (matches == null) {

                    return null;

                } else {

                    copy.addAll(matches);
                }
            }


            // An item with unique params wins on the highest countMatches, and ties keep the
            // earlier item. An item without them is a fallback while no positive match exists. For
            // example, with counts 0, then fallback, then 2, the zero-match item is replaced by
            // the fallback, which loses to the 2-match item.
            int matchCount = -1;
            ScreenSemantics best = null;

            // Iterate over all screens
            for (final ScreenItem item : copy) {

                if (item.getUniqueParams() != null) {

                    // Try to match to this item
                    final int matches = uri.countMatches(item.getUniqueParams());

                    // Check if the count is higher
                    if (matches > matchCount) {
                        best = new ScreenSemantics(uri, knownKeys, item);
                        matchCount = matches;
                    }

                } else if (matchCount <= 0) {

                    // Add as fallback
                    matchCount = 0;
                    best = new ScreenSemantics(uri, knownKeys, item);
                }

            }

            return best;

        } else {

            return findScreenInDatabase(uri);

        }
    }

    /**
     * Find a screen in the database
     *
     * @param uri the uri
     * @return the screen
     */
    private ScreenSemantics findScreenInDatabase(final NavigationRequest uri) {
        final String path = uri.getPath();
        // Get database
        final Database database = DatabaseProvider.getDatabase();

        // A null database or an empty path gives null.
        if (database != null && UiUtils.isNotEmpty(path)) {

            Cursor cursor = null;
            ScreenSemantics matchingScreen = null;
            try {

                // Query the path
                final QueryBuilder.Builder builder = buildScreenQuery(database);
                builder.where(" path = ? ", path);
                final QueryBuilder query = builder.build();

                cursor = database.query(query);

                int matches = -1;

                // Iterate over all screens
                while (cursor.moveToNext()) {

                    // Get the value
                    final ScreenItem screen = readScreen(cursor);

                    if (screen == null) {
                        continue;
                    }

                    if (screen.getUniqueParams() != null) {

                        // Get the number of keys in the keyset
                        // that are also in the unique string
                        // set and use that to rank the matches
                        final int newMatches = uri.countMatches(screen.getUniqueParams());

                        // If we have a better match replace
                        if (newMatches > matches) {

                            matches = newMatches;
                            matchingScreen = new ScreenSemantics(uri, knownKeys, screen);
                        }

                    } else if (matches <= 0) {

                        // Otherwise if we have no screens use this anyway
                        matches = 0;
                        matchingScreen = new ScreenSemantics(uri, knownKeys, screen);
                    }
                }

                // Put into the cache
                if (matchingScreen != null) {
                    // Only the database path fills screensByUri. The in-memory path builds a new
                    // ScreenSemantics on every call.
                    screensByUri.put(uri.getUri().toString(), matchingScreen);
                }

            } catch (final SQLiteException sqLiteException) {

                LogUtil.logVerbose("ScreenHelper", sqLiteException.getMessage());

            } finally {
                // Close cursor
                DbUtil.closeCursor(cursor);
            }

            // On a read error this is the best match found so far
            return matchingScreen;

        }

        return null;
    }

    /**
     * Get the singleton instance
     *
     * @return the singleton instance
     */
    public static ScreenCache getInstance() {
        // The instance is created lazily. After reset() the next call rebuilds it and rereads the
        // whitelist.
        if (instance == null) {
            instance = new ScreenCache();
        }
        return instance;
    }

    /**
     * Get an optional screen object for an item
     *
     * @param uri the uri
     * @return the screen
     */
    private ScreenSemantics getScreenForUri(final Uri uri) {

        return screensByUri.get(uri.toString());
    }

    /**
     * Never returns null; an unmatched uri gives an empty map.
     */
    public Map<String, String> getParams(final NavigationRequest uri) {
        ScreenSemantics values = getScreenForUri(uri.getUri());

        if (values == null) {
            values = findScreenInQueries(uri);
        }

        // Return the map
        return values == null ? new HashMap<String, String>() : values.getSemantics();
    }

    /**
     * Returns null when no screen matches or the screen has no tabs.
     */
    public JSONArray getTabs(final NavigationRequest uri) {
        ScreenSemantics values = getScreenForUri(uri.getUri());
        if (values == null) {
            values = findScreenInQueries(uri);
        }
        // Return the tabs
        return values == null ? null : values.getExtras();
    }

    /**
     * Get the screen title for a uri
     *
     * @param uri the uri
     * @return the title on the outcome of the query
     */
    public String getTitle(final NavigationRequest uri) {
        String title = getTitleForUri(uri.getUri());
        if (title == null) {
            final ScreenSemantics semantics = findScreenInQueries(uri);
            if (semantics != null) {
                title = semantics.getTitle();
            }
        }

        return title;
    }

    /**
     * Build a screen query
     *
     * @param database the database
     * @return the screen query builder
     */
    private QueryBuilder.Builder buildScreenQuery(final Database database) {
        // Check for tabs parameter
        final String[] columns = Database.hasColumn(database, "screen", "tabs") ? COLUMNS_WITH_TABS : BASE_COLUMNS;
        final QueryBuilder.Builder builder = new QueryBuilder.Builder();
        builder.table("screen");
        builder.columns(columns);
        return builder;
    }

    /**
     * Read screen item
     *
     * @param cursor the cursor
     * @return the screen item
     */
    private ScreenItem readScreen(final Cursor cursor) {

        // Get the path
        final String path = cursor.getString(0);


        // Ensure not null
        if (path != null) {

            // Get the extract title
            final String title = cursor.getString(1);

            // A missing title is only logged in debug builds, and the row is still returned with a
            // null title.
            if (DebugSettings.getInstance().isDebugBuild() && title == null) {

                LogUtil.logTaggedError("ScreenHelper", "Path " + path + " has no title");

            }

            // Get the params from the query string extracted from the url
            final String queryStringParams = cursor.getString(2);

            // Try to cast into a json object
            JSONObject queryStringFields = null;
            // Invalid JSON is logged and leaves the fields null, but the row is kept.
            if (UiUtils.isNotEmpty(queryStringParams)) {

                try {

                    queryStringFields = new JSONObject(queryStringParams);

                } catch (final JSONException jsonException) {

                    LogUtil.logVerbose("ScreenHelper", jsonException.getMessage());

                }
            }

            // Get the supported params
            final String supportedParams = cursor.getString(3);

            // Try to cast into a json array; the tabs column may be missing
            JSONArray tabs;
            // More than four columns only occur when the table has the tabs column.
            String tabQueriesString = cursor.getColumnCount() > 4 ? cursor.getString(4) : null;
            if (UiUtils.isNotEmpty(tabQueriesString)) {
                try {
                    tabs = new JSONArray(tabQueriesString);
                } catch (JSONException e) {
                    LogUtil.logVerbose("ScreenHelper", "Invalid query tabs" + path);
                    tabs = null;
                }
            } else {
                tabs = null;
            }

            return new ScreenItem(path, title, queryStringFields, supportedParams, tabs);

        }

        // Rows without a path are skipped by both callers.
        return null;
    }

    /**
     * Load all data
     */
    public void loadAll() {

        // Get the database
        final Database database = DatabaseProvider.getDatabase();

        // Without a database nothing is loaded and loaded stays false.
        if (database != null) {

            // Build the query
            final QueryBuilder query = buildScreenQuery(database).build();

            Cursor cursor = null;

            try {

                cursor = database.query(query);

                // Iterate over all screens
                while (cursor.moveToNext()) {

                    final ScreenItem screen = readScreen(cursor);

                    // Null check
                    if (screen == null) {
                        continue;
                    }

                    // Get the path
                    final String path = screen.getPath();

                    // The same lock guards the copy in findScreenInQueries. Calling loadAll again
                    // appends to the existing lists rather than replacing them.
                    synchronized (queriesByPath) {
                        // Get or cache
                        List<ScreenItem> screens = queriesByPath.get(path);

                        if (screens == null) {
                            screens = new LinkedList<ScreenItem>();
                            queriesByPath.put(path, screens);
                        }

                        // Add the screen
                        screens.add(screen);
                    }

                }

                // Mark as loaded
                loaded = true;

            } catch (final SQLiteException sqLiteException) {

                // On a read error loaded stays false, but rows already added remain in memory.
                LogUtil.logVerbose("ScreenHelper", "Error caching screen table items: " + sqLiteException.getMessage());

            } finally {
                // Close cursor
                DbUtil.closeCursor(cursor);
            }
        }
    }
}
