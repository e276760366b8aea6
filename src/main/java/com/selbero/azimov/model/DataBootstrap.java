/*
 * Map-region lookups and the startup preparation of map tiles, all as static helpers over the
 * map_region table. Most readers build the single main-map query from the shared columns list, and
 * they locate values by the position of a name in that list. The selected region is kept in user
 * preferences and falls back to the first region in display order. prepareMapTiles copies packaged
 * overlay assets into tile storage, guarded by a persisted "copied" flag and an in-process flag.
 * It then optionally prefetches tiles for every main-map region.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.ClassNameSet;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.fragments.VenueHeaderFragment;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.MapTileDownloader;

import app.config.SettingsKt;

import java.io.IOException;

import net.sqlcipher.SQLException;

public class DataBootstrap extends DataObject {

    /**
     * Column order here fixes the cursor index of every value; getMapRegionString and
     * findFirstSerial find columns through indexOfName, so reordering this list changes what they
     * read. The serial is aliased _id for cursor-based adapters.
     */
    public static final ClassNameSet columns =
            new ClassNameSet("map_region.serial _id",
                    "map_region.name",
                    "map_region.tiles_url",
                    "map_region.gps_lat",
                    "map_region.gps_long",
                    "map_region.zoom_level",
                    "map_region.show_main_map",
                    "map_region.min_zoom",
                    "map_region.max_zoom",
                    "map_region.sort_order",
                    "map_region.subtitle",
                    "map_region.ocean_map",
                    "map_region.is_deep_map",
                    "map_region.deep_map_centre_id");

    public static SqlCursorLoader createAdapter(Context context) {
        QueryBuilder query = buildMainRegionsQuery();
        return new SqlCursorLoader(context, query);
    }

    public static QueryBuilder buildMainRegionsQuery() {
        QueryBuilder builder = new QueryBuilder();
        // Only regions flagged show_main_map=1 are listed, ordered by sort_order, then name, then
        // subtitle; findFirstSerial depends on this order.
        builder.setQuery("SELECT " + columns.toCsv() + " FROM map_region WHERE map_region.show_main_map=1 ORDER BY map_region.sort_order, map_region.name, map_region.subtitle");
        return builder;
    }

    public static String getTilesUrl(long mapRegionSerial) {
        return getMapRegionString(mapRegionSerial, "tiles_url");
    }

    /**
     * Returns the tiles_url value from a packaged overlay name (without the file extension).
     */
    public static String getOverlayUrlForPackagedMap(String name) {
        String value = null;
        Cursor cursor = null;
        try {
            QueryBuilder builder = new QueryBuilder();
            // Single quotes in the name are doubled to keep the literal intact. The pattern needs
            // the name followed by a dot anywhere in tiles_url, e.g. name "harbor" matches
            // "tiles/harbor.zip". Only the first matching row is used.
            builder.setQuery("SELECT tiles_url FROM map_region WHERE tiles_url LIKE '%" + name.replace("'", "''") + ".%'");
            final Database db = DatabaseProvider.getDatabase();

            cursor = db.runQuery(builder);
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }

        } catch (SQLException e) {
            LogUtil.logDebugWithError("MapRegion", "getOverlayUrlFromPackagedMapName", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    public static String getTilesUrlForVenue(long venueSerial) {
        // A venue with no linked region yields serial -1, which matches no row, so the result is
        // null.
        return getTilesUrl(getMapRegionSerialFromVenue(venueSerial));
    }

    public static boolean isCurrentOcean() {
        return isOceanMap(getCurrentSerial());
    }

    public static boolean isOceanMap(long serial) {
        String value = getMapRegionString(serial, "map_region.ocean_map");
        // Only the exact string "1" counts as an ocean map; a missing row or null value gives
        // false.
        return "1".equals(value);
    }

    /**
     * Checks whether a packaged overlay asset maps to the given tiles URL.
     */
    public static boolean isPackaged(Context context, String packagedName) {
        boolean isPackaged = false;

        if (packagedName != null) {
            AssetManager assetManager = context.getAssets();
            try {
                // Each asset name has ".mp3" removed before lookup, so "harbor.mp3" is looked up
                // as "harbor". The loop checks every asset even after a match.
                for (String value : assetManager.list("overlays")) {
                    value = value.replace(".mp3", "");
                    String entryName = getOverlayUrlForPackagedMap(value);
                    if (!TextUtils.isEmpty(entryName) && entryName.equals(packagedName)) {
                        isPackaged = true;
                    }
                }
            } catch (IOException e) {
                LogUtil.logDebugWithError("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
            }
        }

        return isPackaged;
    }

    public static void prepareMapTiles(Context context) {
        // Nothing runs when maps are disabled; overlay copying and tile prefetch are then
        // controlled by separate settings.
        if (UiUtils.isMapEnabled(context)) {
            if (SettingsKt.isPackagedOverlaysEnabled()) {
                // The persisted copied flag and the in-process copying flag are checked, so a copy
                // already running in this process or already done is not started again.
                if (!isOverlaysCopied() && !overlaysCopyingInProcess) {
                    // The volatile field stops a second copy in this process, and the persisted
                    // copying flag lets other code see the copy through isOverlaysCopying.
                    overlaysCopyingInProcess = true;
                    setOverlaysCopying(true);

                    AssetManager assetManager = context.getAssets();
                    try {
                        for (String value : assetManager.list("overlays")) {
                            // Assets with no matching map region are skipped, so only overlays
                            // whose name appears in some tiles_url are unpacked.
                            String entryName = getOverlayUrlForPackagedMap(value.replace(".mp3", ""));
                            if (!TextUtils.isEmpty(entryName)) {
                                // The tiles URL is passed as the entry name, which lets the map
                                // screen listening for MapRefreshEvent redraw that overlay as soon
                                // as it is unpacked.
                                MapTileDownloader.unzipStream(context, assetManager.open("overlays/" + value), 0L, null, entryName);
                                MainThreadBus.post(new VenueHeaderFragment.MapRefreshEvent(entryName));
                            }
                        }
                        // Reached only if every asset was handled without an IOException. After a
                        // failure the copied flag stays false, so the next call tries all overlays
                        // again.
                        markOverlaysCopied();
                    } catch (IOException e) {
                        LogUtil.logDebugWithError("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
                    } finally {
                        // The copying flags are cleared whether or not the copy failed; the copied
                        // flag is set only when every overlay was copied.
                        setOverlaysCopying(false);
                        overlaysCopyingInProcess = false;
                    }
                }
            }

            if (SettingsKt.isMapTilesPrefetchEnabled()) {
                // The cursor is closed by try-with-resources. Any exception during a download ends
                // the remaining downloads, and it is logged only at verbose level.
                try (Cursor cursor = getMapRegionsCursor()) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            MapTileDownloader.download(context, cursor.getString(cursor.getColumnIndexOrThrow("map_region.tiles_url")), null);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logVerbose("MapRegion", "Error in prepareMapTiles");
                }
            }
        }
    }

    public static void saveSelectedSerial(long serial) {
        // Once this key exists, getCurrentSerial returns it instead of the first region.
        UserPreferences.getDefault().putLong("map_region_serial", serial);
    }

    private static final String PREF_OVERLAY_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED";
    private static final String PREF_OVERLAY_FILES_COPYING = "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING";

    /**
     * Guards against starting a second copy within one process; the persisted flags cover state
     * across restarts.
     */
    private static volatile boolean overlaysCopyingInProcess = false;

    private static void markOverlaysCopied() {
        UserPreferences.getDefault().putBoolean(PREF_OVERLAY_FILES_COPIED, true);
    }

    private static void setOverlaysCopying(boolean isCopying) {
        UserPreferences.getDefault().putBoolean(PREF_OVERLAY_FILES_COPYING, isCopying);
    }

    /**
     * Returns whether the overlays have already been copied locally from assets.
     */
    private static boolean isOverlaysCopied() {
        return UserPreferences.getDefault().getBoolean(PREF_OVERLAY_FILES_COPIED, false);
    }

    public static boolean isOverlaysCopying() {
        return UserPreferences.getDefault().getBoolean(PREF_OVERLAY_FILES_COPYING, false);
    }

    /**
     * Counts only main-map regions, since it reuses the same query as the region list.
     */
    public static int countMapRegions() {
        Cursor cursor = getMapRegionsCursor();
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public static String getCurrentDisplayName() {
        String displayName;

        long mapRegionSerial = DataBootstrap.getCurrentSerial();
        String mapRegionName = DataBootstrap.getMapRegionString(mapRegionSerial, "name");
        String subtitle = DataBootstrap.getMapRegionString(mapRegionSerial, "subtitle");
        if (!TextUtils.isEmpty(subtitle)) {
            // Name and subtitle are joined with an en dash, e.g. "North" and "Harbor" give "North
            // – Harbor"; an empty subtitle leaves the name alone. Each part costs one query.
            displayName = mapRegionName + " \u2013 " + subtitle;
        } else {
            displayName = mapRegionName;
        }

        return displayName;
    }

    public static long getCurrentSerial() {
        // The stored serial is used as-is, even if that region no longer appears on the main map;
        // only when no value has been saved does it fall back to the first region.
        if (UserPreferences.getDefault().contains("map_region_serial")) {
            return UserPreferences.getDefault().getLong("map_region_serial", 0L);
        } else {
            return findFirstSerial();
        }
    }

    public static String getCurrentTilesUrl() {
        return getTilesUrl(getCurrentSerial());
    }

    public static long findFirstSerial() {
        // -1 is returned when there are no main-map regions or the query failed.
        long firstRow = -1;
        Cursor cursor = getMapRegionsCursor();
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstRow = cursor.getLong(columns.indexOfName("_id"));
            }
            cursor.close();
        }
        return firstRow;
    }

    /**
     * Returns null on a database error; the caller must close a non-null cursor.
     */
    public static Cursor getMapRegionCursor(long mapRegionSerial) {
        Cursor cursor = null;
        try {
            QueryBuilder builder = buildMapRegionQuery(mapRegionSerial);
            final Database db = DatabaseProvider.getDatabase();
            cursor = db.runQuery(builder);
        } catch (SQLException e) {
            LogUtil.logDebugWithError("MapRegion", "getMapRegionCursor", e);
        }
        return cursor;
    }

    public static String buildVenueMapRegionQuery(long venueSerial) {
        return "SELECT " + columns.toCsv() + " FROM map_region"
                + " JOIN "
                + " venue_map_region_links"
                + " ON"
                + " venue_map_region_links.map_region = serial"
                + " WHERE map_region.show_main_map=1 AND  venue_map_region_links.venue = " + venueSerial;
    }

    public static QueryBuilder buildMapRegionQuery(long serial) {
        QueryBuilder builder = new QueryBuilder();
        // The show_main_map filter also applies here, so a region hidden from the main map has no
        // row and every getMapRegionString call for it returns null.
        builder.setQuery("SELECT " + columns.toCsv() + " FROM map_region WHERE map_region.show_main_map=1 AND serial=" + serial);
        return builder;
    }

    public static long getMapRegionSerialFromVenue(long venueSerial) {
        long mapRegionSerial = -1;

        final Database db = DatabaseProvider.getDatabase();
        if (db != null) {
            Cursor venueMapRegionCursor = null;
            try {
                // No ORDER BY is given, so for a venue linked to several regions the row returned
                // first is whichever the database yields first.
                String sql = "SELECT map_region"
                        + " FROM venue_map_region_links"
                        + " WHERE venue=" + venueSerial;
                venueMapRegionCursor = db.rawSelect(sql);
                if (venueMapRegionCursor != null) {
                    if (venueMapRegionCursor.moveToFirst()) {
                        mapRegionSerial = venueMapRegionCursor.getLong(0);
                    }
                }
            } catch (SQLException eEx) {
                LogUtil.logDebugWithError("MapRegion", "getMapRegionSerialFromVenueSerial", eEx);
            } finally {
                DbUtil.closeCursor(venueMapRegionCursor);
            }
        }

        return mapRegionSerial;
    }

    public static String getMapRegionString(long serial, String columnName) {
        String value = null;
        // Names missing from columns are refused before any query runs and give null.
        if (columns.indexOfName(columnName) > -1) {
            Cursor autoPanCursor = null;
            try {
                QueryBuilder builder = buildMapRegionQuery(serial);
                final Database db = DatabaseProvider.getDatabase();

                autoPanCursor = db.runQuery(builder);
                // The whole row is fetched for each call, and the requested column is then taken
                // by its position in columns.
                if (autoPanCursor.moveToFirst()) {
                    value = autoPanCursor.getString(columns.indexOfName(columnName));
                }

            } catch (SQLException e) {
                LogUtil.logDebugWithError("MapRegion", "getMapRegionString", e);
            } finally {
                if (autoPanCursor != null) {
                    autoPanCursor.close();
                }
            }
        }
        return value;
    }

    public static Cursor getMapRegionsCursor() {
        Cursor cursor = null;
        try {
            QueryBuilder builder = buildMainRegionsQuery();
            final Database db = DatabaseProvider.getDatabase();

            // Unlike getMapRegionCursor, this runs the raw SQL text; it returns null on a database
            // error, and the caller owns the cursor.
            cursor = db.rawSelect(builder.getQuery());
        } catch (SQLException e) {
            LogUtil.logDebugWithError("MapRegion", "getMapRegionsCursor", e);
        }
        return cursor;
    }

    @Override
    public String getTableName() {
        return "map_region";
    }

    @Override
    protected void loadData() {
        // Instances have no per-row data, so anything that asks an instance to load fails with
        // AbstractMethodError; the class is meant to be used through its static methods.
        throw new AbstractMethodError();
    }

}
